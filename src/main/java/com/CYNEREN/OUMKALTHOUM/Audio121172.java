/*
 * Shows one playlist as a list with transport controls, shuffle and repeat indicators, a
 * track-info dialog and per-track context actions. onStart binds AudioService and registers three
 * receivers, which write back into package-private fields such as playlist, audioService, seekBar
 * and progressTimer; onStop undoes both. The playlist is either built from resource arrays in
 * onCreate or loaded and expanded by Audio121172_PlaylistManager, which passes lists through its
 * static setPlaylist/getPlaylist and answers with broadcasts. Shuffle and repeat modes persist in
 * a named SharedPreferences file, scroll position in the activity's own preferences, and
 * track-info state in the saved instance Bundle.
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

public class Audio121172 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Package-private because the service receiver changes its visibility; setTimeCurrent looks it
     * up lazily.
     */
    TextView timeCurrent;
    private TextView timeTotal;
    private ImageView backgroundImage;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no_track string, and it
     * is saved and restored under "StatusText".
     */
    String statusText;

    /**
     * Static, so every instance shares one helper; onCreate asks it whether the action bar's home
     * button acts as up.
     */
    private static HomeUpHelper themeHelper = new HomeUpHelper();
    private static boolean sFlagSet = true;

    private MenuItem refreshItem;

    /**
     * Stays -1 until onCreate resolves the theme id; after that it feeds the action bar theming
     * and the app name used in share texts.
     */
    int themeIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private StreamType playbackType = StreamType.STREAM;

    /**
     * Created by the first showToast call and then reused, so a new message replaces the previous
     * text.
     */
    private Toast toast = null;

    /**
     * Each receiver is non-null only between onStart and onStop; the null checks in onStart keep
     * each one registered at most once.
     */
    private Audio121172$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio121172$AudioServiceReceiver audioServiceReceiver;
    private Audio121172$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheStateUpdateTask metadataTask;

    /**
     * These flags gate both the context menu entries and their handlers in onContextItemSelected.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareContextEnabled = true;
    private boolean shareMenuEnabled = true;
    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareActionProvider;
    boolean blinkVisible = false;

    /**
     * Set from Playlist.isExpandable for the resource arrays. When true, the list goes through the
     * playlist manager, is saved in onStop and is reloaded or expanded again in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * When true, bindPlaylistToList may start track 0 and then clears the flag; onCreate sets it
     * to false.
     */
    boolean pendingSeekOnLoad;

    /**
     * Records a spinner request made before refreshItem exists, so onCreateOptionsMenu can show
     * the spinner later; saved as "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    /**
     * Decides whether the options menu keeps the refresh item; it is true for expandable lists.
     */
    private boolean needRefreshAction;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainedConfig;

    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
     */
    private Parcelable listState;

    /**
     * Saved and restored under the key "LastBad7Html". While a stream item's getUri() equals this
     * value, no new StreamInfoTask is started for it.
     */
    volatile String lastBadHtml;

    /**
     * Content view of TRACK_INFO_DIALOG, kept so onPrepareDialog and onSaveInstanceState can find
     * its child views.
     */
    private View trackInfoView;
    /**
     * Saved with the Bundle; onCreate uses it to pass a max age of 0 when loading the playlist.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState.
     */
    int trackInfoScrollY;
    /**
     * This field and the five below hold the texts that TRACK_INFO_DIALOG shows.
     * applyTrackMetadata fills them, and they survive recreation through the Bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is set before TRACK_INFO_PROGRESS_DIALOG is shown,
     * cleared when a result or an asset error arrives, and saved under "GettingTrackInfo".
     */
    AudioItem pendingTrackInfoItem;

    /**
     * The running info task; onDestroy cancels it.
     */
    TrackInfoTask3 trackInfoTask;

    /**
     * Added to adapter positions to turn list rows into playlist indices.
     */
    private int listOffset;

    /**
     * Created with the activity, so the runnables it receives run on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    Playlist playlist;
    HomeUpHelper listHelper;
    /**
     * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection10(this);
    /**
     * Callers check it for null before use; onDestroy clears it.
     */
    AudioService audioService;
    private ServiceConnection cacheConnection = new CacheServiceConnection30(this);

    /**
     * When this is null, the cache actions fall back to intents sent to AudioCacheService.
     */
    AudioCacheService audioCacheService;

    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    private TextView trackTitle;

    /**
     * bindRequested marks a bind call already made, so onStart does not bind twice. onStop unbinds
     * when either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean playerReady;

    /**
     * The service receiver starts it when playback pauses and stops it when playback plays,
     * prepares or stops.
     */
    ProgressTimer progressTimer = new ProgressTimer(new AltBlinkRunnable(this));

    /**
     * Posted on the seek bar one second after updatePlaybackUi finds the service playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable16(this);

	    /**
	     * Dialog ids for showDialog; id 0 builds the about dialog through DialogFactory.
	     */
	    private static final int ERROR_DIALOG = 0;
	    private static final int TRACK_INFO_DIALOG = 2;
	    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
	
	    /**
	     * Under the managed-dialog mechanism this runs once per id and the dialog is then reused,
	     * so the per-show content is filled in onPrepareDialog.
	     */
	    @Override
	    protected Dialog onCreateDialog(int id) {
	        Dialog dialog;
	
	        switch (id) {
	            case ERROR_DIALOG:
	                dialog = DialogFactory.createAboutDialog(this);
	                break;
	            case TRACK_INFO_DIALOG:
	                LayoutInflater flater2 = LayoutInflater.from(this);
	                // Inflated without a parent because the AlertDialog hosts it; the field keeps
	                // it for later lookups.
	                trackInfoView = flater2.inflate(R.layout.audio_track_info, null);
	
	                AlertDialog.Builder b = new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new SetNotLoadingOnClickListener(this))
	                .setOnCancelListener(new SetNotLoadingOnCancelListener(this));
	
	                dialog = b.create();
	                break;
	            case TRACK_INFO_PROGRESS_DIALOG:
	                // An indeterminate spinner. The fetch it waits for is started in
	                // onPrepareDialog, not here.
	                ProgressDialog pdlg = new ProgressDialog(this);
	                dialog = pdlg;
	                pdlg.setMessage(getString(R.string.getting_track_info));
	        		pdlg.setIndeterminate(true);
	        		pdlg.setOnCancelListener(new CancelTaskOnCancelListener2(this));
	        		break;
	            default:
	                dialog = super.onCreateDialog(id);
	        }
	
	        return dialog;
	    }

    @Override
    protected void onDestroy() {
        InterstitialAdManager.onActivityDestroyed(this);
        super.onDestroy();

        // Copy of the service reference taken before the field is cleared.
        AudioService service = audioService;

        if (trackInfoTask != null) {
            // Cancels the fetch, allowing interruption, and drops both the task and its item.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;

        // Clears both drawables from the background view before dropping the reference.
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onBackPressed() {
        InterstitialAdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        InterstitialAdManager.onActivityPaused(this);
        super.onPause();

        // Scroll position and player state are written to preferences on every pause, and
        // bindPlaylistToList reads them back.
        saveListState();

        retainedConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every showing, so the dialog always reflects the current trackInfo fields.
        super.onPrepareDialog(id, dialog);

        // Each of the artist, album, year, shoutcast and description sections has a heading, a
        // line and a text view. All three are shown when the section's text is non-empty and set
        // to GONE otherwise, so an empty section takes no space.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null) {
                    // An empty or null title falls back to the track_has_no_title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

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
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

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
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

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
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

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
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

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

                        // The runnable is posted to the scroll view's queue, so it runs after this
                        // method returns rather than during preparation.
                        final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollToEndRunnable(this, scroller));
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
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            // The fetch starts here, so it is tied to each showing of the progress dialog; callers
            // set pendingTrackInfoItem first.
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                StreamType link = item.getStreamType();
                // When item.getStreamType().isLive() is true, metadata comes from StreamInfoTask. This is the same
                // condition that blocks setting a ringtone from the item.
                if (link.isLive()) {
                    // If getUri() still equals lastBadHtml, no request is made. The result goes
                    // straight to updateTrackInfo with the StreamMetadata.empty() value, which
                    // applyTrackMetadata treats as no data.
                    if (isNewHtml(item.getUri())) {
                        // Reassigned next to trackInfoTask, so the two describe the same request.
                        pendingTrackInfoItem = item;
                        StreamInfoTask task = new StreamInfoTask(new AudioItemCallbackTwo(this, item));
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        updateTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackInfoItem = item;
                    // The asset task and the remote task both report through the same
                    // PlaylistInfoCallback.
                    PlaylistInfoCallback callback = new PlaylistInfoCallback(this, item);

                    // When isAsset() is true, the file is read from the APK assets rather than fetched
                    // remotely.
                    if (item.isAsset()) {
                        AssetInfoTask infoTask = new AssetInfoTask(callback);
                        trackInfoTask = infoTask;
                        try {
                            String url = item.getUri();
                            // Example: folder "music" and uri "a.mp3" give the asset path
                            // "music/a.mp3"; a null or empty folder leaves the uri unchanged.
                            String base = playlist != null ? playlist.getFolder() : null;
                            if (base != null && !"".equals(base)) {
                            	url = base + "/" + url;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(url);
                            infoTask.execute(fd);
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened, the request state is cleared and
                            // TrackInfoLoadedRunnable is posted for the item instead of a task
                            // result.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoLoadedRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask infoTask = new RemoteInfoTask(callback);
                        trackInfoTask = infoTask;
                        infoTask.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, TrackInfoErrorRunnable2 is posted through the handler.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable2(this));
                }
            }
        }
    }

    /**
     * Example: with lastBadHtml "u", "u" gives false and "v" gives true; null always gives false.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Receives a fetch result. It first clears trackInfoTask and pendingTrackInfoItem, so
     * onSaveInstanceState no longer records a pending fetch, then posts AltPlayRunnable with the
     * item and metadata to the main-thread handler.
     */
    void updateTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new AltPlayRunnable(this, item, metadata));
        }
    }

    /**
     * Fills the trackInfo fields that onPrepareDialog shows. A null metadata and the
     * StreamMetadata.empty() value both give just the item title, with an empty shoutcast section.
     */
    void applyTrackMetadata(AudioItem item, StreamMetadata metadata) {
        // Identity comparison: only the exact object returned by StreamMetadata.empty() counts as
        // no data here.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Two line separators put a blank line between the item title and the metadata getSongTitle()
                // text.
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: status from getStatus() being non-zero, current listeners, peak, maximum and
            // bitrate, each built from its own string resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always set empty here, so onPrepareDialog hides those
        // sections. The description comes from the item in both branches.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and a file exists at the
     * path the service maps the uri to.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }
	
	/**
	 * Looks the indicator up on each call; SHUFFLE shows the on icon and every other order shows
	 * the off icon.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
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
	 * Applies the order to the activity's list and to the service's list, updates the icon, stores
	 * the mode name and shows the toast if one is given.
	 */
	private void setShuffleMode(PlayOrder mode, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service list is shuffled only when hasSameOrder says it does not already
                // match the freshly shuffled activity list. Without an activity list it is
                // shuffled on its own.
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);

        // commit writes synchronously; getShuffleMode reads the same file and key back.
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }

        // The options menu passes null, so choosing a mode there shows no toast.
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
	
	/**
	 * Looks the indicator up on each call; OFF and any unmatched value show the off icon.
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
     * Unlike setShuffleMode, the service takes the mode through its own setRepeatMode call and not
     * through its playlist.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        // Stored under REPEAT_MODE in the same file getRepeatMode reads.
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
	    /**
	     * Rebinds the seek bar to the service's track: the range comes from getDuration, the
	     * progress and time labels from getPosition, and the buttons from isPlaying. It is called
	     * from onStart, playTrack and both receivers. The seek bar is disabled unless the service
	     * is playing this activity's list.
	     */
	    final void updatePlaybackUi() {
	        // Looked up on every call because onStop clears the cached reference.
	        seekBar = (SeekBar) findViewById(R.id.seekbar);
	        if (seekBar != null) {
	            if (audioService != null && isPlayingThisPlaylist()) {
	                seekBar.setEnabled(true);
	
	                if (audioService.hasTrack()) {
	                    seekBar.setMax(audioService.getDuration());
	
	                    // trackTitle is nulled by onStop and playTrack; in that case the title is
	                    // read again from the service.
	                    if (trackTitle == null) {
	                        setTrackTitle(audioService.getNowPlayingText());
	                    }
	
	                    int state = audioService.getPosition();
	                    // -1 means no known position, so the bar and the label fall back to 0 and
	                    // "0:00".
	                    if (state != -1) {
	                        seekBar.setProgress(state);
	                        setTimeCurrent(TimeFormatter.format(state));
	                    } else {
	                        seekBar.setProgress(0);
	                        setTimeCurrent("0:00");
	                    }
	
	                    state = audioService.getDuration();
	                    // The same -1 rule applies to the duration.
	                    if (state != -1) {
	                        setTimeTotal(TimeFormatter.format(state));
	                    } else {
	                        setTimeTotal("0:00");
	                    }
	
	                    // The same isPlaying() flag drives the play/pause buttons below. When it is set,
	                    // progressUpdater is scheduled 1000 ms out.
	                    if (audioService.isPlaying()) {
	                        seekBar.postDelayed(progressUpdater, 1000);
	                    }
	                } else {
	                    // With no track the bar stays enabled but sits at zero.
	                    seekBar.setProgress(0);
	                }
	
	                // A new listener is attached on every call.
	                seekBar.setOnSeekBarChangeListener(new SeekBarListener19(this));
	                updatePlayPauseButtons(audioService.isPlaying());
	            } else {
	                seekBar.setEnabled(false);
	            }
	        }
	    }
	
	    /**
	     * Once both buttons are found, exactly one is visible. A playing flag counts only if the
	     * service is playing this activity's list, so true while another list plays still shows
	     * the play button.
	     */
	    void updatePlayPauseButtons(boolean playing) {
	        if (playing && isPlayingThisPlaylist()) {
	            playing = true;
	        } else {
	            playing = false;
	        }
	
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
	            }
	            else {
	                pauseButton.setVisibility(View.GONE);
	            }
	        }
	    }
	
	    /**
	     * Builds the share or toast line. For example, title "T", album "A", date "D" gives "T (A,
	     * D)". With no album, the artist leads. With no title at all, getUri() is used instead. The
	     * result is wrapped in the listening_to format, or is "" when there is nothing to wrap.
	     */
	    private String buildListeningText(AudioItem item) {
	        String toastText = "";
	        if (item != null) {
	            String listening = item.getTitle();
	            if (listening != null && listening.length() > 0) {
	                String album = item.getAlbum();
	                String artist = item.getArtist();
	                String date = item.getYear();
	                boolean hasAlbum = album != null && album.length() > 0;
	                boolean hasArtist = artist != null && artist.length() > 0;
	                boolean hasDate = date != null && date.length() > 0;
	
	                // More examples with title "T": artist "R" and date "D" only give "T (R, D)";
	                // album "A" and artist "R" only give "T (A, R)"; nothing extra gives just "T".
	                if (hasAlbum || hasArtist || hasDate) {
	                    listening += " (";
	                    if (hasAlbum) {
	                        listening += album;
	                        if (hasArtist) {
	                            listening += ", " + artist;
	                        }
	                        if (hasDate) {
	                            listening += ", " + date;
	                        }
	                    } else if (hasArtist) {
	                        listening += artist;
	                        if (hasDate) {
	                            listening += ", " + date;
	                        }
	                    } else if (hasDate) {
	                        listening += date;
	                    }
	                    listening += ")";
	                }
	                toastText = listening;
	                
	                // Items with showsUri() set also get getUri() appended after a space.
	                if (item.showsUri()) {
                        if (toastText.length() > 0) {
                            toastText += " ";
                        }
                        toastText += item.getUri();
	                }
	            } else {
	                String title = item.getUri();
	                if (title != null && title.length() > 0) {
	                    toastText = item.getUri();
	                }
	            }
	        }
	        // An empty result stays "" so callers can substitute their own fallback.
	        return (toastText.length() > 0) ? getString(R.string.listening_to, toastText) : "";
	    }
	
	    /**
	     * Reads the stored mode name, defaulting to OFF. Enum.valueOf never returns null, so the
	     * playlist and service fallbacks run only when the preferences object is null. A stored
	     * name that is not a RepeatMode constant makes valueOf throw IllegalArgumentException.
	     */
	    final RepeatMode getRepeatMode() {
	        RepeatMode mode = null;
	
	        SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
	
	        if (settings != null) {
	            String s = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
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
	     * Same scheme as getRepeatMode under the PLAYLIST_MODE key, defaulting to SEQUENTIAL.
	     */
	    final PlayOrder getShuffleMode() {
	        PlayOrder mode = null;
	
	        SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
	
	        if (settings != null) {
	            String s = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
	            mode = PlayOrder.valueOf(s);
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
	
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	
	    @Override
	    public void onCreate(Bundle icicle) {
	        // Builds the views, routes every control to onClick and restores saved state. It then
	        // either builds the playlist from resources or asks the playlist manager to load it;
	        // binding the service and registering receivers wait for onStart.
	        super.onCreate(icicle);
	
	        setContentView(R.layout.audio_list);
	
	        // The controls layout is inflated into the stub here; setInflatedId(NO_ID) keeps the
	        // inflated root's own id.
	        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
	        if (controls != null) {
	        	controls.setLayoutResource(R.layout.music_controls);
	        	controls.setInflatedId(View.NO_ID);
	            View controlsView = controls.inflate();

	            if (controlsView == null) {
	                controls.setVisibility(View.GONE);
	            } else {
        			TextView trackView = (TextView) controlsView.findViewById(R.id.track_title);
                    if (trackView != null) {
                		try {
                    		// If Color.parseColor rejects the string, the layout's color stays.
                    		trackView.setTextColor(Color.parseColor("#bebebe"));
                    	} catch (IllegalArgumentException e) {
                    		// Keep the default color.
                    	}
                    }
                }
            }

	        // Buttons found here stay cached, and updatePlayPauseButtons reuses them.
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
	
	        // The shuffle and repeat indicators are tapped through their surrounding boxes, whose
	        // ids onClick matches.
	        View indicator = findViewById(R.id.indicator_shuffle_box);
	        if (indicator != null) {
	            indicator.setOnClickListener(this);
	        }
	
	        indicator = findViewById(R.id.indicator_repeat_box);
	        if (indicator != null) {
	            indicator.setOnClickListener(this);
	        }

        // Resolved only once; any value other than -1 is kept.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar is set up here, and onStart applies the theme again on each start.
            ActionBarHelper.setupActionBar(actionBar, false,
                    themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
	
	        ListView listView = getListView();
	
	        // A long press on a row leads to onCreateContextMenu.
	        registerForContextMenu(listView);
            backgroundImage = (ImageView) findViewById(R.id.background_image);
            if (backgroundImage != null) {
                ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121172_background_image);
            }
            indicator = findViewById(R.id.background_frosting);
            if (indicator != null) {
            	indicator.setBackgroundColor(0x7F333333);
            }
    
    boolean restoreTrackInfo = false;
    // The keys match those written in onSaveInstanceState; icicle is null on a fresh start.
    if (icicle != null) {
        showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
        restoreTrackInfo = showingTrackInfo;
        lastBadHtml = icicle.getString("LastBad7Html");
        pendingTrackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
        if (pendingTrackInfoItem != null) {
            // A pending info fetch also counts as restoring track info.
            restoreTrackInfo = true;
        }

        trackInfoTitle = icicle.getString("TrackInfoTitle");
        trackInfoAlbum = icicle.getString("TrackInfoAlbum");
        trackInfoArtist = icicle.getString("TrackInfoArtist");
        trackInfoYear = icicle.getString("TrackInfoYear");
        trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
        trackInfoDescription = icicle.getString("TrackInfoDescription");
        trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

        this.statusText = icicle.getString("StatusText");
        if (statusText != null) {
            // Puts the restored text back into the title view and the share intent.
            setTrackTitle(statusText);
        }
        refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
        needRefreshAction = icicle.getBoolean("NeedRefreshAction");
        playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
    }

    pendingSeekOnLoad = false;

    // When the manager is not already loading or expanding, this activity starts the work.
    // Otherwise it only restores the flags and the spinner and waits for the manager's broadcast.
    if (!Audio121172_PlaylistManager.isLoadingOrExpanding(this)) {
        playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio121172_track_types, R.array.Audio121172_track_files);
        if (playlistExpandable) {
            needRefreshAction = true;
            long maxAge = 0L;
            if (!showingTrackInfo && !restoreTrackInfo) {
        		// Max age for loadPlaylist: 24 * 3600 * 1000 = 86,400,000 ms, one day, normally,
        		// and 0 while a track-info dialog is shown or being restored.
        		maxAge = 24 * 3600 * 1000;
        	}

            loadPlaylist(maxAge);
        } else {
            // A non-expandable list is built directly from the four resource arrays with the
            // stored modes and bound to the list at once.
            playlist = new PlaylistExpander(this)
                    .setId("Audio121172/playlist_578173_608504_121172")
                    .fromResources(this, R.array.Audio121172_track_files,
                            R.array.Audio121172_track_titles,
                            R.array.Audio121172_track_descriptions,
                            R.array.Audio121172_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
            bindPlaylistToList(listView);
        }
    } else {
        // On a fresh start during a running load, expandability is computed again; after
        // recreation it came from the Bundle.
        if (icicle == null) {
            playlistExpandable = Playlist.isExpandable(this,
                            R.array.Audio121172_track_types, R.array.Audio121172_track_files);
            needRefreshAction = playlistExpandable;
        }
        if (Audio121172_PlaylistManager.isExpanding(this)) {
            showRefreshing();
        }
    }

    // Volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    InterstitialAdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
    ScreenHelper.apply(this);

    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    if (display != null) {
    	// Recorded once here; it stays -1 if no display is returned.
    	displayRotation = display.getRotation();
    }
}

    /**
     * Hands the manager a list that has id, source, modes and owner but no fromResources call,
     * through its static setPlaylist. It then sends EXPAND with the resource array ids, the save
     * file name and a save-after flag. The result comes back as PLAYLIST_EXPANDED, or as ERROR
     * with ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        Intent playlistIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio121172_PlaylistManager.class);

        Playlist tempList = new PlaylistExpander(this)
                .setId("Audio121172/playlist_578173_608504_121172")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (tempList != null) {
            Audio121172_PlaylistManager.setPlaylist(tempList);
            playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio121172_track_files);
            playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio121172_track_titles);
            playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio121172_track_descriptions);
            playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio121172_track_types);
            playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121172_playlist.json");
            playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            // The spinner stays until the receiver calls hideRefreshing.
            showRefreshing();
        } else {
            // If the builder gives no list, a toast says so and the current list is rebound.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            bindPlaylistToList(getListView());
        }
    }

    /**
     * Sends LOAD with the file name and maxAgeMillis. PlaylistManagerReceiver handles the answer:
     * PLAYLIST_LOADED installs the list, and PLAYLIST_NOT_LOADED falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent playlistIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.action.LOAD", null, this,
                Audio121172_PlaylistManager.class);
        playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121172_playlist.json");
        playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(playlistIntent);
    }

    /**
     * Creates the adapter once and hands later playlists to it with setPlaylist(). It then restores the
     * scroll position saved by saveListState.
     */
    void bindPlaylistToList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121172));
            } else {
                PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
                if (audioAdapter != null) {
                    audioAdapter.setPlaylist(playlist);
                }
            }

            // Restores the row index and pixel offset written by saveListState; both default to 0,
            // the top of the list.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);

            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(
                        listIndex, listTop);
            }

            // After a load, track 0 is started when the service is preparing, or paused on a
            // different list; the flag is cleared either way.
            if (pendingSeekOnLoad && playlist != null && audioService != null) {
                boolean playingSavedList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isPreparing()
                    || (audioService.isPaused() && !playingSavedList)) {
                    playTrack(0);
                }
                pendingSeekOnLoad = false;
            }
        }
    }

    /* Hands the given playlist to the service, keeping the service's current track where possible. */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();

            if (oldPlaylist != null) {
                // While the service still holds another list, the selected index is moved over to
                // the new list. If oldPlaylist.isSamePlaylist(newPlaylist) is false, the method returns and the service
                // keeps its list.
                if (!oldPlaylist.equals(playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();
                    // If the old index is unset or no longer points at the service's getCurrentItem() item, the
                    // new list is searched for that item, then for its getUri() value.
                    if (index == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Example: the service's current item X is found at index 5 of the new
                            // list, so index 5 is used. If neither indexOf nor indexOfUri finds
                            // it, -1 remains and isValidIndex rejects it.
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // The index is applied only if the new list accepts it through isValidIndex(). This
                    // covers -1.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Copies the service's getState() state into the new list before the list is handed over.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // setPlaylist is followed by refresh here, as at the other places that hand a list to
            // the service.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Records the text in statusText, writes it to the title view and rebuilds the share intent,
     * so sharing follows the current track.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(title);
        }
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
    }

    /**
     * The label view is found on first use and then cached.
     */
    final void setTimeCurrent(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * Same lazy lookup for the total-time label.
     */
    private void setTimeTotal(String time) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * Selects index on the activity's list, hands the list to the service and sends the play
     * action with TRACK_INDEX. The adapter is read at the same index as the playlist, so the two
     * must stay aligned. trackTitle is dropped so the next updatePlaybackUi reads the title again
     * from the service.
     */
    void playTrack(int index) {
        if (playlist != null) {
        	playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();

            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);

            startService(intent);
            trackTitle = null;

            // If no bind is in place, the same play intent is used to bind; otherwise the UI is
            // updated at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }

	        }
	    }
	
	    /**
	     * Empty or null text shows nothing.
	     */
	    private void showToast(String text) {
	        if (text != null && text.length() > 0) {
	            if (toast == null) {
	                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	            }
	
	            if (toast != null) {
	                toast.setText(text);
	                toast.show();
	            }
	        }
	    }
	
	    /**
	     * A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE counts as not
	     * capable.
	     */
	    private boolean isPhoneCapable() {
	        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	        boolean capable = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	        return capable;
	    }
	
	    /**
	     * Used throughout to ignore service state that belongs to another list.
	     */
	    final boolean isPlayingThisPlaylist() {
	        return audioService != null && playlist != null
	            && playlist.isSamePlaylist(audioService.getPlaylist());
	    }
	
	    /**
	     * The text comes from the service when hasTrack() is true, otherwise from the playlist's current
	     * item. If both give nothing, it falls back to the text ActionBarHelper.getAppName returns for
	     * themeIndex.
	     */
	    private Intent createShareIntent() {
	        String toastText = "";
	        if (audioService != null && audioService.hasTrack()) {
	            String listening = audioService.getNowPlayingText();
	            // The no_track placeholder is never shared as a listening line.
	            if (listening != null && listening.length() > 0
	                    && !listening.equals(getString(R.string.no_track))) {
	                toastText = getString(R.string.listening_to, listening);
	            }

	            AudioItem item = audioService.getCurrentItem();

                if (item != null) {
                    if (item.showsUri()) {
                        if (toastText.length() > 0) {
                            toastText += " ";
                        }
                        toastText += item.getUri();
                    }
                }
	        }
	        else if (playlist != null && playlist.getCurrentIndex() != -1) {
	            toastText = buildListeningText(playlist.getCurrentItem());
	        }
	
	        if (toastText.length() == 0) {
	            // The final fallback shares a listening line built from the app name for the
	            // current theme.
	            toastText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
	        }
	 
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(android.content.Intent.EXTRA_TEXT, toastText);
            return share;
	    }
	
	    /**
	     * Throws for any type other than the three RingtoneManager constants; every caller here
	     * passes one of them.
	     */
	    private String getRingtoneTypeName(int type) {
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
	
	    /**
	     * Checks in order: external storage mounted, a playlist present, a valid position, an item
	     * that is not live, and a phone-capable device when the type is TYPE_RINGTONE. Each
	     * failure shows its own toast. On success SetRingtoneService receives the item, the
	     * playlist folder and the type.
	     */
	    private void startSetRingtone(int position, int type) {
	        String storageStatus = Environment.getExternalStorageState();
	        if (Environment.MEDIA_MOUNTED.equals(storageStatus)) {
	        	if (playlist != null) {
	        		AudioItem item = null;
	        		if (playlist.isValidIndex(position)) {
	        			item = playlist.getItem(position);
	        		}
	    	        if (item != null) {
	                    if (item.getStreamType().isLive()) {
	                        Toast.makeText(this,
	                                getString(R.string.unable_to_set_live_stream,
	        	                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
	                    } else {
	                        // Notification and alarm sounds are allowed on any device; only the
	                        // ringtone type needs telephony.
	                        if (isPhoneCapable() || type != RingtoneManager.TYPE_RINGTONE) {
	                            Intent intent =
		                            new Intent(this, SetRingtoneService.class);
	                            intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
	                            intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	                            intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
	        
	                            startService(intent);
	                        } else {
	                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
	                                    Toast.LENGTH_LONG).show();
	                        }
	                    }
	                } else {
	                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
	                            Toast.LENGTH_LONG).show();
	                }
	        	}
	        	else {
	        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
	        		.show();	        		
	        	}
	        } else {
	            Toast.makeText(this,
	                    getString(R.string.unable_to_set_no_external_storage,
	                                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
	        }
	    }
	
	    @Override
	    public boolean onContextItemSelected(android.view.MenuItem item) {
	        // The item id carries the adapter row and the group id selects the action; listOffset
	        // is added back to get the playlist index. Every listed group returns true even when a
	        // flag or null check skips its action, and other groups go to the superclass.
	        int resultCode = item.getItemId();
	        boolean handled;
	
	        // -1 is treated as not coming from a row.
	        if (resultCode != -1) {
	            // This was the context menu
	            int position = listOffset + resultCode;
	
	            switch (item.getGroupId()) {
	                case 1:
	                    if (ringtoneEnabled) {
	                        startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
	                    }
	                    handled = true;
	                    break;
	
	                case 2:
	                    if (notificationEnabled) {
	                        startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	                    }
	                    handled = true;
	                    break;
	
	                case 3:
	                    if (alarmEnabled) {
	                        startSetRingtone(position, RingtoneManager.TYPE_ALARM);
	                    }
	                    handled = true;
	                    break;
	
	                case 4:
	                    if (shareContextEnabled) {
		                    Intent share = null;
	
		                    if (playlist != null) {
		                        AudioItem audioItem = playlist.getItem(position);
		                        if (audioItem != null) {
		                            // Same text rules as the share menu, with the app-name line
		                            // when buildListeningText gives nothing.
		                            String toastText = buildListeningText(audioItem);
		
		                            if (toastText.length() == 0) {
		                                toastText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		                            }
		
		                            share = new Intent(Intent.ACTION_SEND);
		                            share.setType("text/plain");
		                            share.putExtra(android.content.Intent.EXTRA_TEXT, toastText);
		                        } else {
		                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
		                                    Toast.LENGTH_LONG).show();
		                        }
	                        } else {
	                            Toast.makeText(this, R.string.error_no_playlist,
	                                    Toast.LENGTH_LONG).show();
	                        }
	                        if (share != null) {
	                            startActivity(share);
	                        }
	                    }
	                    handled = true;
	                    break;
	
	                case 6:
	                    if (playlist != null) {
	                        AudioItem audioItem = playlist.getItem(position);
	                        if (audioItem != null) {
	                            audioItem.getStreamType().isLive();
	                            // onPrepareDialog of the progress dialog picks up this item and
	                            // starts the fetch.
	                            pendingTrackInfoItem = audioItem;
	                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
	                        }
	                    }
	                    handled = true;
	                    break;
	                    
	                case 11:
	                    if (playlist != null) {
	                        AudioItem audioItem = playlist.getItem(position);
	                        if (audioItem != null) {
		                        StreamType link = audioItem.getStreamType();
	                            
		                        // Only items that are cacheable and not live are downloaded. Groups
		                        // 11 and 12 differ only in the autoplay flag.
		                        if (audioItem.isCacheable() && !link.isLive()) {
		                            if (audioCacheService != null) {
	            						audioCacheService.startDownload(audioItem.getUri(), false, true);
		                            } else {
	                                    Intent cacheIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", 
	                                        null, getApplicationContext(), AudioCacheService.class);
	    
	                                    cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
	                                    cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
	    
	                                    startService(cacheIntent);
		                            }
	                            }
	                        }
	                    }
	                    handled = true;
	                    break;
	                    
	                // Same as group 11, but AUTOPLAY is false and startDownload gets false as its
	                // last argument.
	                case 12:
	                    if (playlist != null) {
	                        AudioItem audioItem = playlist.getItem(position);
	                        if (audioItem != null) {
		                        StreamType link = audioItem.getStreamType();

	                            if (audioItem.isCacheable() && !link.isLive()) {
		                            if (audioCacheService != null) {
		            					audioCacheService.startDownload(audioItem.getUri(), false, false);
			                        } else {
                                        Intent cacheIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", 
                                            null, getApplicationContext(), AudioCacheService.class);
        
                                        cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                                        cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
        
                                        startService(cacheIntent);
			                        }
	                            }
	                        }
	                    }
	                    handled = true;
	                    break;
	
	                case 13:
                        // Cancelling needs the bound cache service; there is no intent fallback.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
		    					audioCacheService.cancelDownload(audioItem.getUri());	                            
                        	}
	                    }
	                    handled = true;
	                    break;
	
	                // Groups 14 and 15 both play the chosen row.
	                case 14:
	                    playTrack(position);
	                    handled = true;
	                    break;
	
	                case 15:
	                    playTrack(position);
	                    handled = true;
	                    break;
	
	                case 16:
	                    // Acts only on the list the service is playing and on a position that isCurrentIndex()
	                    // accepts. The service is sent the same action the pause button sends.
	                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
		                        audioService.refresh();
		                        audioService.setAutoPlay(false);
		                        Intent intent =
		                            new Intent(audioService.getPauseAction(), null, Audio121172.this,
		                                       audioService.getClass());
		                        startService(intent);
	                        }
	                    }
	                    handled = true;
	                    break;
	
	                // Same checks as group 16, but the service is sent the stop action.
	                case 17:
	                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
		                        audioService.refresh();
		                        audioService.setAutoPlay(false);
		                        Intent intent =
		                            new Intent(audioService.getStopAction(), null, Audio121172.this,
		                                       audioService.getClass());
		                        startService(intent);
	                        }
	                    }
	                    handled = true;
	                    break;
	
	                case 18:
	                    // When the service plays this list, the service is reset with seekTo(0) and the
	                    // cached length is cleared. Otherwise only the cached length is cleared,
	                    // and only if the cache service is bound. The list is redrawn only when
	                    // something changed.
	                    if (audioService != null && playlist != null) {
	                        boolean handledReset = false;
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
		                        audioService.refresh();
		                        audioService.setAutoPlay(false);
		                        audioService.seekTo(0);
		                        
		                        if (audioCacheService != null) {
									audioCacheService.setLength(playlist.getItemUri(position), 0);
								}
	                            handledReset = true;
	                        } else {
	                            if (audioCacheService != null) {
									audioCacheService.setLength(playlist.getItemUri(position), 0);
		                            handledReset = true;
								}
	                        }
	                        if (handledReset) {
                                BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
	                    }
	                    handled = true;
	                    break;
	
	                case 19:
	                    if (playlist != null) {
	                        AudioItem audioItem = playlist.getItem(position);
	                        if (audioItem != null) {
	                            // Deletes the cached file through the bound service or, when none
	                            // is bound, through the DELETE intent.
	                            if (audioCacheService != null) {
	            					audioCacheService.deleteItem(audioItem.getUri());	                            
	            				} else {
                                    Intent cacheIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", 
                                        null, getApplicationContext(), AudioCacheService.class);
    
                                    cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
    
                                    startService(cacheIntent);
	            				}
	                            
	                        }
	                    }
	                    handled = true;
	                    break;
	
	                default:
	                    handled = super.onContextItemSelected(item);
	                    break;
	            }
	        } else {
	            handled = super.onContextItemSelected(item);
	        }
	
	        return handled;
	    }
	
	    @Override
	    public void onCreateContextMenu(ContextMenu menu, View v,
	            ContextMenu.ContextMenuInfo menuInfo) {
	        // Every entry uses the raw adapter position as its item id, and onContextItemSelected
	        // adds listOffset again. Nothing is added without a playlist or for an invalid index.
	        // A row without an item gets the generic title and no track-info entry.
	        super.onCreateContextMenu(menu, v, menuInfo);
	        AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
	
	        int position = aInfo.position + listOffset;
	
	        if (playlist != null) {
	        	if (playlist.isValidIndex(position)) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        menu.setHeaderTitle(audioItem.getTitle());
                        menu.add(6, aInfo.position, 0,
                                R.string.audio_context_menu_track_info);
                    } else {
                        menu.setHeaderTitle(R.string.audio_context_menu_title);
                    }
	
	                // The ringtone entry is offered only on a phone-capable device, matching the
	                // check in startSetRingtone.
	                if (ringtoneEnabled && isPhoneCapable()) {
	                    menu.add(1, aInfo.position, 0,
	                            R.string.audio_context_menu_ringtone);
	                }

	                if (notificationEnabled) {
	                    menu.add(2, aInfo.position, 0,
	                            R.string.audio_context_menu_notification_sound);
	                }

	                if (alarmEnabled) {
	                    menu.add(3, aInfo.position, 0,
	                            R.string.audio_context_menu_alarm_sound);
	                }
	
	                if (shareContextEnabled) {
	                    menu.add(4, aInfo.position, 0, R.string.audio_context_menu_share);
	                }
	            }
	        }
	    }
	
	    /**
	     * The share provider gets its intent when the menu is built, and setTrackTitle renews it
	     * when the track changes.
	     */
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
            // Inflates the share menu first and the default menu after it, so the share item comes
            // first.
            MenuInflater inflater = getSupportMenuInflater();

            inflater.inflate(R.menu.audio_list_options_menu, menu);
	        
	        if (shareMenuEnabled) {
            	MenuItem shareItem = menu.findItem(R.id.share);
                if (shareItem != null) {
                    ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                    shareActionProvider = provider;
                    if (provider != null) {
                        provider.setShareHistoryFileName("share_history.xml");
                        provider.setShareIntent(createShareIntent());
                    }
                }
            } else {
                // With sharing disabled, the share item is removed and no provider is stored.
                menu.removeItem(R.id.share);
            }

	
	        inflater.inflate(R.menu.default_options_menu, menu);

	        // The refresh item exists only when needRefreshAction is set; a spinner requested
	        // before the menu existed is shown now.
	        if (needRefreshAction) {
                refreshItem = menu.findItem(R.id.refresh);

                if (refreshInProgress) {
                    showRefreshing();
                }
            } else {
                refreshItem = null;
                menu.removeItem(R.id.refresh);
	        }
	
	        boolean success = super.onCreateOptionsMenu(menu);
	
	        return success;
	    }

    @Override
    protected void onStart() {
        // Binds AudioService if no bind is pending, registers the three receivers and then
        // refreshes the playback UI. Each step is skipped when it is already done, and onStop
        // undoes all of them.
        super.onStart();

        InterstitialAdManager.onActivityStarted(this);
	
	        ActionBar actionBar = getSupportActionBar();
	
	        ActionBarHelper.updateTheme(actionBar, themeIndex);
	
	        playbackType = PodcastPreferences.getStreamType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            // The START action with player type 0, the same PLAYER_TYPE value the play button
            // sends.
            Intent intent =
                new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START",
                        null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        }

        if (audioServiceReceiver == null) {
            IntentFilter f = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            f.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            f.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            f.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio121172$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, f);
            }
	        }

	        if (ringtoneReceiver == null) {
            IntentFilter f = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            f.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio121172$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, f);
            }
	        }

        if (playlistManagerReceiver == null) {
            IntentFilter f = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.broadcast.PLAYLIST_LOADED");
            f.addAction("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            f.addAction("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.broadcast.PLAYLIST_SAVED");
            f.addAction("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            f.addAction("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio121172$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, f);
            }
        }

        // Runs after binding is requested, so it uses whatever service reference is already set.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        // Undoes onStart: unbinds, unregisters the receivers and drops cached views, so the next
        // onStart looks them up again.
        super.onStop();

        // The list is saved only when it is expandable and the manager is not already saving or
        // expanding.
        if (playlistExpandable && !Audio121172_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
	
        if (serviceBound || bindRequested) {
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

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropped so that updatePlaybackUi and setTrackTitle find the views again after a restart.
        trackTitle = null;
        seekBar = null;

        // Also clears refreshInProgress, so a stopped activity does not replay the spinner.
        hideRefreshing();

        InterstitialAdManager.onActivityStopped(this);
    }
	    /**
	     * The list goes to the manager through its static setPlaylist, not through the intent, and
	     * it is set before startService is called.
	     */
	    final void savePlaylist() {
	        Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.action.SAVE", null, this,
	                Audio121172_PlaylistManager.class);
	        i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121172_playlist.json");
	        Audio121172_PlaylistManager.setPlaylist(playlist);
	        startService(i);
	    }

    /**
     * Example: row 12 is first visible and scrolled 30 px under the top, which stores listIndex 12
     * and listTop -30; with no child rows, top is 0. Player state and current index are stored
     * only when a playlist exists.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        int top;
        View view = getListView().getChildAt(0);
        if (view != null) {
            top = view.getTop();
        } else {
            top = 0;
        }

        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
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
     * Removes the spinner from the menu item if there is one and drops any pending request.
     */
    final void hideRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        refreshInProgress = false;
    }

    /**
     * If the menu item does not exist yet, refreshInProgress records the request and
     * onCreateOptionsMenu calls back here; once the spinner is shown, the flag is cleared.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

	    @Override
	    public void onClick(View v) {
	    	if (v != null) {
	            int id = v.getId();
	            
	
	            if (id == R.id.play) {
	                if (audioService != null) {
	
	                    audioService.setPlaylist(playlist);
	                    audioService.refresh();
	
	                    Intent intent = new Intent(audioService.getPlayAction(), null,
	                                               this, audioService.getClass());
	                    // TRACK_INDEX is the playlist's current index, or 0 without a playlist.
	                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
	                    startService(intent);
	                }
	            } else if (id == R.id.pause) {
	                if (audioService != null) {
	                    Intent intent =
	                        new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                    startService(intent);
	                }
	            } else if (id == R.id.stop) {
	                if (audioService != null) {
	                    Intent intent =
	                        new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	                    startService(intent);
	                }
	            } else if (id == R.id.prev) {
	                if (isPlayingThisPlaylist()) {
	                    Intent intent =
	                        new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
	                    startService(intent);
	                } else {
	                    if (playlist != null) {
                            playlist.previous();
                            BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
                            if (arrayAdapter != null) {
                                arrayAdapter.notifyDataSetChanged();
                            }
	                    } else {
	                        Toast.makeText(this, R.string.error_no_playlist,
	                                Toast.LENGTH_LONG).show();
	                    }
	                }
	            } else if (id == R.id.next) {
	                if (isPlayingThisPlaylist()) {
	                    Intent intent =
	                        new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	                    startService(intent);
	                } else {
	                    if (playlist != null) {
                            playlist.advance(AdvanceReason.MANUAL);
                            BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
                            if (arrayAdapter != null) {
                                arrayAdapter.notifyDataSetChanged();
                            }
	                    } else {
	                        Toast.makeText(this, R.string.error_no_playlist,
	                                Toast.LENGTH_LONG).show();
	                    }
	                }
	            } else if (id == R.id.indicator_shuffle_box) {
	                // Any order other than SEQUENTIAL counts as on, so a tap turns it off.
	                PlayOrder mode = getShuffleMode();
	                if (mode == PlayOrder.SEQUENTIAL) {
	                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	                } else {
	                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	                }
	            } else if (id == R.id.indicator_repeat_box) {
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
	                        break;
	                }
	            }
	    	}
	
	    }
	
	    @Override
	    protected void onListItemClick(ListView l, View row, int position,
	            long id) {
	        // A tap plays the row at listOffset + position; negative results are ignored.
	        int actual = listOffset + position;
	
	        if (actual >= 0) {
	            playTrack(actual);
	        }

        super.onListItemClick(l, row, position, id);
	    }
	
	    @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	    	// Each time the menu is shown, the submenu entries matching the stored modes are
	    	// checked.
	    	MenuItem item = menu.findItem(R.id.shuffle_mode);
	    	if (item != null) {
	    		SubMenu subMenu = item.getSubMenu();
	    		if (subMenu != null) {
	    			item = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? 
			    			R.id.shuffle_mode_off : R.id.shuffle_mode_on);
	    			if (item != null) {
		    			item.setChecked(true);
	    			}
	    		}	    		
	    	}

	    	item = menu.findItem(R.id.repeat_mode);
	    	if (item != null) {
	    		SubMenu subMenu = item.getSubMenu();
	    		if (subMenu != null) {
	    			int itemId;
	    			RepeatMode mode = getRepeatMode();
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
	    			item = subMenu.findItem(itemId);
	    			if (item != null) {
		    			item.setChecked(true);
	    			}
	    		}
	    	}

	    	return super.onPrepareOptionsMenu(menu);
	    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Shuffle entries leave handled false, so they also reach ActionBarHelper.handleMenuItem
        // and the superclass. goto_current_track shows the no_current_track toast whether or not a
        // playlist exists.
        boolean handled = false;

        int id = menuItem.getItemId();
        if (id == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        }
        else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(PlayOrder.SHUFFLE, null);
        }
        else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
        }
        else if (id == R.id.repeat_mode_off) {
            // Repeat items count as handled only when a playlist exists. Otherwise they fall
            // through to ActionBarHelper.handleMenuItem and the superclass.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        else if (id == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        }
        else if (id == R.id.refresh) {
            // The scroll position is saved first, so bindPlaylistToList restores it when the
            // expanded list arrives.
            saveListState();
            expandPlaylist();
            handled = true;
        }

        return handled || ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        retainedConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every key onCreate reads back. GettingTrackInfo is written only while a fetch is
        // pending, and the dialog scroll offset only while the info dialog is shown.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is read here; onResume applies it once and then clears it.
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
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

	    @Override
	    protected void onRestart() {
	        // For expandable lists, an EXPANDED status starts another expansion, and SAVED starts
	        // a load with a one-day max age (86,400,000 ms); other statuses do nothing.
	        super.onRestart();
	        
	        if (playlistExpandable) {
                InterstitialAdManager.onActivityRestarted();

                PlaylistStatus status = Audio121172_PlaylistManager.getStatus(this);
                if (status == PlaylistStatus.EXPANDED) {
                    expandPlaylist();
                } else if (status == PlaylistStatus.SAVED) {
                    loadPlaylist(24 * 3600 * 1000);
                }
            }
	    }
	}
