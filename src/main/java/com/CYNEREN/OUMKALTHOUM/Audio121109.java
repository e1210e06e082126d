/*
 * Runs one playlist screen: it builds or loads the playlist, shows it in a list, and drives
 * AudioService through started intents that carry the service's own action strings. onCreate
 * either asks Audio121109_PlaylistManager to load the saved playlist file or builds the playlist
 * straight from resource arrays; the manager's answers arrive as broadcasts on the playlist
 * receiver. onStart binds the service and registers the service, ringtone and playlist receivers,
 * and onStop saves the playlist, unbinds and unregisters them, so this wiring exists only between
 * those two calls. The receivers read and write package-private fields here (audioService,
 * playlist, seekBar, progressTimer, statusText) and call its helper methods on the main thread.
 * The playlist reaches the manager through its static current-playlist slot rather than inside
 * intents.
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
 * List screen for one playlist with playback controls bound to AudioService and per-track context
 * actions: set as ringtone, share, cache, and track info. Shuffle and repeat choices live in the
 * shared preferences file "com.CYNEREN.OUMKALTHOUM.AudioActivity". They are stored as enum names and
 * read back with valueOf, so renaming a PlayOrder or RepeatMode constant makes stored values throw
 * IllegalArgumentException on read.
 */
public class Audio121109
extends
    SherlockListActivity
implements
    View.OnClickListener
{
    private static boolean logEnabled = true;
    private static HomeUpHelper actionBarStyler = new HomeUpHelper();

    /**
     * A value of -1 means not read yet. onCreate fills it from ActionBarHelper.getThemeId, and
     * onStart and the share texts reuse it.
     */
    int themeId = -1;
    /**
     * These are feature switches for the context menu: each one hides its entry in
     * onCreateContextMenu and blocks its action in onContextItemSelected. shareMenuEnabled keeps
     * or removes the share action-bar item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareProvider;

    /**
     * Playlist id given to PlaylistExpander for both the resource-built and the expanded
     * playlists.
     */
    private static final String PLAYLIST_KEY = "Audio121109/playlist_578173_608504_121109";
    /**
     * File the manager loads, saves and expands into; the same name goes into every LOAD, SAVE and
     * EXPAND request.
     */
    private static final String PLAYLIST_FILENAME = "Audio121109_playlist.json";
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /**
     * Bound playback service. onDestroy sets it to null, and most callers test it for null or go
     * through isServicePlayingPlaylist first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean serviceBound;
    /**
     * serviceConnected and bindRequested together keep onStart and playTrack from binding twice,
     * and they tell onStop whether unbindService is needed.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * Consumed by refreshList: when it is set and a playlist and service exist, the list may start
     * track 0, and then the flag is cleared. onCreate resets it.
     */
    boolean refreshPending = false;
    boolean stateSaved = false;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean activityRetained;
    /**
     * Whether the options menu keeps its refresh item. It is set when the playlist is expandable
     * and is kept across recreation through instance state.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog is up. It is saved so that a recreated activity loads the
     * playlist with a zero age limit while the dialog comes back.
     */
    boolean showingTrackInfo;
    boolean blinkVisible;
    /**
     * A spinner was asked for before the refresh menu item existed. onCreateOptionsMenu starts it,
     * and the request survives recreation through instance state.
     */
    private boolean refreshProgressPending;

    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable savedListState;

    /**
     * Added to list row positions to turn them into playlist indexes in the click and context menu
     * handlers.
     */
    private int listOffset;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private StreamType streamMode = StreamType.STREAM;

    private MenuItem refreshMenuItem;

    Playlist playlist;
    /**
     * Last text passed to setTrackTitle. It is saved in instance state and compared with the
     * no_track placeholder by the service receiver.
     */
    String statusText;

    /**
     * Package-private so the service receiver can make it visible again after the blink timer
     * stops.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImageView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the one already on
     * screen.
     */
    private Toast toast = null;
    PlaylistLoader playlistAdapterHolder;
    /**
     * The receiver fields are non-null only between onStart and onStop, and null means not
     * registered.
     */
    private Audio121109$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio121109$AudioServiceReceiver audioServiceReceiver;
    private Audio121109$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private TrackInfoTask3 trackInfoTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved while the dialog shows.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the track info dialog. setTrackInfo fills them, and onPrepareDialog hides
     * each section whose text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. It is saved in instance state so a recreated
     * activity fetches again.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * Running metadata task, cancelled in onDestroy.
     */
    TrackInfoTask3 metadataTask;
    /**
     * URI compared by isDifferentFromLastHtml: a live stream with this URI gets empty metadata
     * instead of a new StreamInfoTask. The field is volatile, so a write made on any thread is
     * visible to the others.
     */
    volatile String lastBadHtml;
    /**
     * Whether the playlist comes through the manager service rather than straight from resources.
     * It decides saving in onStop and reloading in onRestart.
     */
    private boolean playlistIsExpandable;

	/**
	 * Created on the main thread while the activity is constructed, so runnables posted to it run
	 * on the main thread.
	 */
	private final Handler handler = new Handler();

    /**
     * Screen rotation read in onCreate; it stays -1 when no display was found.
     */
    private int displayRotation = -1;

	/**
	 * Connection objects used for bindService and unbindService; each is given this activity.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnection109(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    /**
     * Started when playback pauses and stopped on Preparing, Playing and Stopped broadcasts; its
     * runnable is given this activity.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable109(this));

    /**
     * Posted on the seek bar one second out by updatePlaybackControls while the service is
     * playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable109(this);

	/**
	 * Makes listPlaylist follow the service before handing it over. A service playlist with
	 * another identity (isSamePlaylist false) stops the method without touching the service.
	 * Otherwise the current index is aligned with the track the service is really on. It uses the
	 * service playlist's own index when that item matches getCurrentItem; failing that, it
	 * searches listPlaylist by item and then by URI. Example: the service playlist's index is -1
	 * but the service is on item X, which sits at index 5 of listPlaylist, so index 5 is applied.
	 */
	void syncPlaylistToService(Playlist listPlaylist)
	{
		if (audioService != null && listPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null)
			{

				// Alignment runs only when the service playlist is not equal to the activity's
				// playlist field.
				if (!servicePlaylist.equals(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(listPlaylist))
					{
						return;
					}

					int index = servicePlaylist.getCurrentIndex();

					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null)
						{
							index = listPlaylist.indexOf(currentItem);

							if (index == -1)
							{
								index = listPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}

					// An index that isValidIndex rejects, such as -1 from a failed search, is not
					// applied, and listPlaylist keeps its own index.
					if (listPlaylist.isValidIndex(index))
					{
						listPlaylist.setCurrentIndex(index);
					}
				}

				// The player state is copied whenever the service has a playlist, whether or not
				// the index was aligned.
				listPlaylist.setPlayerState(audioService.getState());
			}

			// With no service playlist the list is handed over without any alignment.
			audioService.setPlaylist(listPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Sets one playlist row as ringtone, notification or alarm sound by starting
	 * SetRingtoneService with the item, the playlist folder and the RingtoneManager type; the
	 * result broadcasts reach SetRingtoneReceiver. Each refusal shows a toast instead: no mounted
	 * external storage, no playlist, an invalid position, a live stream, or a ringtone on a device
	 * without telephony. ringtoneType must be one of the three RingtoneManager types, since
	 * getRingtoneTypeName throws for any other when a message is built.
	 */
	private void setAsRingtoneType(int position, int ringtoneType)
    {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;

				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}

				if (item != null)
				{
					if (item.getStreamType().isLive())
					{
						Toast.makeText(this,
										this.getString(R.string.unable_to_set_live_stream,
														getRingtoneTypeName(ringtoneType)),
										Toast.LENGTH_LONG).show();
					}
					else
					{
						// Only the ringtone type needs telephony; notification and alarm sounds
						// pass on any device.
						if (ringtoneType != RingtoneManager.TYPE_RINGTONE || hasTelephony())
						{
							Intent intent = new Intent(this, SetRingtoneService.class);

							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else if (ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this,
											R.string.unable_to_set_ringtone_on_wifi,
											Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this,
							this.getString(R.string.unable_to_set_no_external_storage,
											getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
		}
    }

    /**
     * Asks the playlist manager to load the saved playlist file, rejecting one older than
     * expirationMilliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
     * the latter triggers expandPlaylist.
     */
    private void loadPlaylist(long expirationMilliseconds)
    {
        String action = "com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.action.LOAD";
        Intent intent = new Intent(action, null, this, Audio121109_PlaylistManager.class);

        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationMilliseconds);
        startService(intent);
    }

    /**
     * Builds the shared "listening to" text for one item. Example: title "Song", album "A", no
     * artist, year "1964" gives "Song (A, 1964)", and a URI is appended after a space when the
     * item shows it. Without a title the URI alone is used. The result goes through the
     * listening_to format, or is "" when the inner text is empty.
     */
    private String getNowPlayingText(AudioItem item)
    {
        String nowPlayingText = "";

        if (item != null)
        {
            String itemTitle = item.getTitle();

            if (itemTitle != null && itemTitle.length() > 0)
            {
                String itemAlbumTitle = item.getAlbum();
                String itemArtist = item.getArtist();
                String itemYear = item.getYear();

                boolean hasAlbum = itemAlbumTitle != null &&
                                        itemAlbumTitle.length() > 0;

                boolean hasArtist = itemArtist != null &&
                                        itemArtist.length() > 0;

                boolean hasYear = itemYear != null &&
                                        itemYear.length() > 0;

                // Commas go only between the parts that are present: album and year alone give "
                // (A, 1964)", and artist alone gives " (B)".
                if (hasAlbum || hasArtist || hasYear)
                {
                    nowPlayingText += " (";

                    if (hasAlbum)
                    {
                        nowPlayingText += itemAlbumTitle;

                        if (hasArtist)
                        {
                            nowPlayingText += ", " + itemArtist;
                        }

                        if (hasYear)
                        {
                            nowPlayingText += ", " + itemYear;
                        }
                    }
                    else if (hasArtist)
                    {
                        nowPlayingText += itemArtist;

                        if (hasYear)
                        {
                            nowPlayingText += ", " + itemYear;
                        }
                    }
                    else if (hasYear)
                    {
                        nowPlayingText += itemYear;
                    }

                    nowPlayingText += ")";
                }

                nowPlayingText = itemTitle + nowPlayingText;

                if (item.showsUri())
                {
                    if (nowPlayingText.length() > 0)
                    {
                        nowPlayingText += " ";
                    }

                    nowPlayingText += item.getUri();
                }
            }
            else
            {
                // Without a title the URI stands in, and an empty or null URI leaves the text
                // empty.
                itemTitle = item.getUri();

                if (itemTitle != null && itemTitle.length() > 0)
                {
                    nowPlayingText = item.getUri();
                }
            }
        }

        return (nowPlayingText.length() > 0) ? this.getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * Shows playlist in the list. The first call creates a PlaylistAdapter, and later calls swap
     * the playlist into the existing adapter. It then scrolls to the row and pixel offset that
     * saveListPosition stored in the activity's preferences, defaulting to row 0 at offset 0. The
     * list parameter only guards against null; the list view itself comes from getListView.
     */
    void refreshList(ListView list)
    {
        if (list != null)
        {
            if (this.getListAdapter() == null)
            {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121109);
                this.setListAdapter(adapter);
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();

                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);

            if (preferences != null)
            {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // A pending refresh starts track 0 when the service is preparing, or when it is paused
            // on some other playlist. Either way the flag is cleared, so this happens at most once
            // per request.
            if (refreshPending && playlist != null && audioService != null)
            {
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isPreparing() || (audioService.isPaused() && !isServicePlaylist))
                {
                    playTrack(0);
                }

                refreshPending = false;
            }
        }
    }

    /**
     * Fills the track info texts for audioItem. With metadata other than StreamMetadata.empty(),
     * the title gains the stream's song title, and the Shoutcast section lists status (online when
     * getStatus() is non-zero), listeners, peak, maximum and bitrate, one per line. Artist, album
     * and year are always cleared, so onPrepareDialog hides those sections; the description comes
     * from the item.
     */
    void setTrackInfo(AudioItem audioItem, StreamMetadata metadata)
    {
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");

            // Example: item title "Radio" and song title "Tune" give "Radio", an empty line, then
            // "Tune".
            if (metadata.getSongTitle().length() > 0)
            {
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = audioItem.getTitle();
            }

            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        }
        else
        {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * True only when the cache service is bound, uri is non-empty, and a file exists at the path
     * the cache service maps it to.
     */
    boolean isCachedLocally(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0 &&
                new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Clears the running task and the pending item, then posts a PlayTrackRunnable109 carrying the
     * item and metadata, so its work runs in a later main-loop pass rather than inside the caller.
     */
    void startTrackInfoLoad(AudioItem audioItem, StreamMetadata metadata)
    {
    	metadataTask = null;
    	gettingTrackInfoItem = null;

		if (handler != null)
		{
			handler.post(new PlayTrackRunnable109(this, audioItem, metadata));
		}
    }

    /**
     * Shows the shuffle-on icon only for SHUFFLE; any other order gets the off icon, and a missing
     * indicator view is skipped.
     */
    void updateShuffleIndicator(PlayOrder playOrder)
    {
		ImageView shuffleIndicator = (ImageView) this.findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null)
		{
			switch (playOrder)
			{
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
    }

    /**
     * Applies playOrder to the activity's playlist and to the service's playlist, reshuffling each
     * for SHUFFLE. It then updates the indicator, stores the enum name under PLAYLIST_MODE for
     * getPlaylistMode, and shows message only when it is non-empty. The activity list is shuffled
     * first so the service list can be compared with it afterwards.
     */
    private void setShuffleMode(PlayOrder playOrder, String message)
    {
    	Playlist currentServicePlaylist = null;

    	if (playlist != null)
    	{
    		playlist.setPlayOrder(playOrder);

	        if (playOrder == PlayOrder.SHUFFLE)
	        {
	            playlist.shuffle();
	        }
    	}

		currentServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

		if (currentServicePlaylist != null)
		{
	    	currentServicePlaylist.setPlayOrder(playOrder);

	        // The service playlist is not reshuffled when it has the list playlist's order,
	        // which was just shuffled above.
	        if (playOrder == PlayOrder.SHUFFLE &&
	        		(playlist == null || !currentServicePlaylist.hasSameOrder(playlist)))
	        {
	        	currentServicePlaylist.shuffle();
	        }
		}

        updateShuffleIndicator(playOrder);

        // commit writes synchronously, so a following getPlaylistMode call already sees the new
        // value.
        SharedPreferences preferences = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Picks the off, one-track or all-tracks icon; any other mode shows off.
     */
    void updateRepeatIndicator(RepeatMode repeatMode)
    {
		ImageView repeatIndicator = (ImageView) this.findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
			case OFF:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
    }

    /**
     * Pushes mode to the service and the activity playlist, updates the indicator, and stores the
     * name under REPEAT_MODE for getRepeatMode. Menu callers pass a null message, so no toast
     * appears for them.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (this.playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

        updateRepeatIndicator(mode);

        SharedPreferences preferences = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Of the two buttons, pause is shown only when playing is true and the service is on this
     * playlist, and play is shown otherwise. Example: a playing service on another playlist still
     * leaves play showing. Missing button references are looked up again, since onCreate may have
     * found none.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean enableControls = playing && this.isServicePlayingPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (enableControls)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
        	if (enableControls)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null uri, so a stream without a URI never gets a StreamInfoTask.
     */
    boolean isDifferentFromLastHtml(String uri)
    {
    	return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Starts playback of the row at position, which already includes listOffset. The activity
     * playlist's current index moves first. The service then receives the whole playlist with
     * autoplay off and a play intent carrying the index as TRACK_INDEX. Without a service, only
     * the index changes. When not yet connected, the same intent is used to bind, and
     * bindRequested keeps onStart from binding again.
     */
    void playTrack(int position)
    {
        final String extra = "com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX";

        if (playlist != null)
        {
        	playlist.setCurrentIndex(position);
        }

        // Nothing is sent when the adapter yields no item for position.
        AudioItem item = (AudioItem) this.getListAdapter().getItem(position);

        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            final String action = audioService.getPlayAction();
            Intent playIntent = new Intent(action, null, this, audioService.getClass());

            playIntent.putExtra(extra, position);
            this.startService(playIntent);
            // Clearing the cached title view makes the next updatePlaybackControls set the title
            // from the service, since it only does so while this field is null.
            trackTitleView = null;

            if (!serviceConnected)
            {
                bindRequested = true;
                this.bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                this.updatePlaybackControls();
            }
        }
    }

    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Returns the message word for a RingtoneManager type. Any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getRingtoneTypeName(int type)
    {
        String title = null;

        switch (type)
        {
        case RingtoneManager.TYPE_RINGTONE:
            title = this.getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            title = this.getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            title = this.getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return title;
    }

    /**
     * Both time setters look their view up lazily and do nothing while the layout has no such
     * view.
     */
    private void setTotalTimeText(String text)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }

        if (totalTimeView != null)
        {
            totalTimeView.setText(text);
        }
    }

    final void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager service. A fresh playlist
     * carrying the id, the current shuffle and repeat choices and the owner goes into the
     * manager's static slot. An EXPAND request then names the four resource arrays and the file to
     * save to, and the refresh spinner starts. The result comes back as PLAYLIST_EXPANDED or as an
     * ERROR that hides the spinner. If the builder returns null, a toast is shown and the list is
     * redrawn with the current playlist.
     */
    final void expandPlaylist()
    {
        String action = "com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.action.EXPAND";
        Intent intent = new Intent(action, null, this.getApplicationContext(), Audio121109_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistExpander(this)
            .setId(PLAYLIST_KEY)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(this.getClass().getName())
            .build();

        if (newPlaylist != null)
        {
            // The slot is filled before startService, because the PLAYLIST_EXPANDED handler reads
            // it back through getCurrentPlaylist.
            Audio121109_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121109_track_files);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121109_track_titles);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121109_track_descriptions);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121109_track_types);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            this.startService(intent);
            this.showRefreshProgress();
        }
        else
        {
            Toast.makeText(this,
                            R.string.unable_to_expand_playlist,
                            Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    /**
     * Records text as statusText before touching the view, so saved state and the receivers'
     * no_track comparisons see it even when no title view exists. The share intent is rebuilt
     * because its text follows the now-playing track.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
        if (shareProvider != null)
        {
            shareProvider.setShareIntent(this.createShareIntent());
        }
    }

    /**
     * Reads the stored repeat mode, defaulting to OFF when nothing is stored.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences preferences = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        if (preferences != null)
        {
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        // valueOf never returns null, so this fallback runs only when getSharedPreferences
        // returned null.
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same lookup as getRepeatMode but for the PLAYLIST_MODE key, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder mode = null;
        SharedPreferences preferences = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        if (preferences != null)
        {
            mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlayOrder();
            }
            else
            {
                mode = PlayOrder.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset from the list top (0 when the list has no
     * child views) in the activity's own preferences for refreshList. The playlist's player state
     * name and current index are stored alongside. Example: row 12 scrolled 30 pixels above the
     * top gives listIndex 12 and listTop -30.
     */
    private void saveListPosition()
    {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = (topView == null) ? 0 : topView.getTop();
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * False when the service or the playlist is null; otherwise the activity playlist decides
     * whether the service's playlist is the same one.
     */
    final boolean isServicePlayingPlaylist()
    {
    	boolean isPlayingPlaylist = audioService != null &&
    			playlist != null &&
    			playlist.isSamePlaylist(audioService.getPlaylist());

    	return isPlayingPlaylist;
    }

    /**
     * Assumes telephony when TelephonyManager is unavailable; a device reporting PHONE_TYPE_NONE
     * counts as having none.
     */
    private boolean hasTelephony()
    {
        boolean deviceHasTelephony = true;
        TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyService != null)
        {
            int phoneType = telephonyService.getPhoneType();
            deviceHasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }

        return deviceHasTelephony;
    }

    /**
     * Builds a plain-text ACTION_SEND intent, taking its text from the first source that applies.
     * First is the service's now-playing text wrapped in listening_to (skipped when it is the
     * no_track placeholder), plus the current item's URI when the item shows one. Next is the
     * activity playlist's current item through getNowPlayingText, and last is listening_to around
     * the app name. Example: service text "Song" with a URI-showing item gives the listening_to
     * text for "Song", a space, then the URI.
     */
    private Intent createShareIntent()
    {
        String nowPlayingText = "";

        if (audioService != null && audioService.hasTrack())
        {
            String trackTitle = audioService.getNowPlayingText();

            if (trackTitle != null && trackTitle.length() > 0 &&
                !trackTitle.equals(this.getString(R.string.no_track)))
            {
                nowPlayingText = this.getString(R.string.listening_to, trackTitle);
            }

            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null && currentItem.showsUri())
            {
                if (nowPlayingText.length() > 0)
                {
                    nowPlayingText += " ";
                }

                nowPlayingText += currentItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlayingText.length() == 0)
        {
            nowPlayingText = this.getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return sendIntent;
    }

    /**
     * Puts an indeterminate spinner on the refresh item. When the menu is not built yet, it sets
     * refreshProgressPending instead, so onCreateOptionsMenu starts the spinner later.
     */
    private void showRefreshProgress()
    {
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	refreshProgressPending = false;
    	}
    	else
    	{
    		refreshProgressPending = true;
    	}
    }

    /**
     * Clears the spinner and any pending request for one.
     */
    final void hideRefreshProgress()
    {
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(null);
    	}

    	refreshProgressPending = false;
    }

	/**
	 * Reloads the seek bar from the layout on each call, since onStop drops it, and enables it
	 * only while the service plays this playlist. With a track loaded, the bar's max becomes the
	 * duration, the current and total times are written with -1 shown as 0:00, and
	 * progressRunnable is queued one second out while playing. It also installs a fresh seek
	 * listener and sets the play and pause buttons. When the layout has no seek bar, none of this
	 * runs, buttons included.
	 */
	final void updatePlaybackControls()
	{
	    boolean enableControls = true;

        seekBar = (SeekBar) this.findViewById(R.id.seekbar);

        if (seekBar != null)
		{
			enableControls = audioService != null && isServicePlayingPlaylist();

			if (enableControls)
			{
				seekBar.setEnabled(true);

				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());

					// The title is set only while the cached view is null, which is the case after
					// playTrack or onStop clear it.
					if (trackTitleView == null)
					{
						this.setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();

					if (seekPosition != -1)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();

					if (duration != -1)
					{
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying())
					{
					    seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else
				{
				    seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener109(this));

				this.updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

    /**
     * Puts the activity playlist into the manager's static slot, then starts a SAVE request naming
     * PLAYLIST_FILENAME.
     */
    final void savePlaylist()
    {
        String action = "com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.action.SAVE";
        Intent intent = new Intent(action, null, this, Audio121109_PlaylistManager.class);

        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio121109_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The ad manager is told before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        InterstitialAdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes control clicks by view id. Play, pause and stop go to the service as started intents;
     * play first pushes this playlist to the service and sends its current index, or 0 without a
     * playlist. Previous and next go to the service only when it plays this playlist; otherwise
     * they just move the activity playlist's selection and redraw the list. Shuffle toggles
     * between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF, each with a toast.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }

        int viewId = view.getId();

        if (viewId == R.id.play)
        {
            // Play button clicked

            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refresh();

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                this.startService(intent);
            }
        }
        else if (viewId == R.id.pause)
        {
            // Pause button clicked

            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                this.startService(intent);
            }
        }
        else if (viewId == R.id.stop)
        {
            // Stop button clicked

            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                this.startService(intent);
            }
        }
        else if (viewId == R.id.prev)
        {
            // Previous button clicked

            if (this.isServicePlayingPlaylist())
            {
                Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                this.startService(intent);
            }
            else if (playlist != null)
            {
                // Only the local selection moves; nothing starts playing.
                playlist.previous();

                BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();

                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.next)
        {
            // Next button clicked

            if (this.isServicePlayingPlaylist())
            {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                this.startService(intent);
            }
            else if (playlist != null)
            {
            	playlist.advance(AdvanceReason.MANUAL);

                BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();

                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.indicator_shuffle_box)
        {
            // Toggle shuffle mode

            if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL)
            {
                setShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (viewId == R.id.indicator_repeat_box)
        {
            // Toggle repeat mode

            RepeatMode mode = this.getRepeatMode();

            switch (mode)
            {
            case OFF:
                setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                break;

            case ONE_TRACK:
                setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                break;

            case ALL_TRACKS:
                setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                break;

            default:
                break;
            }
        }
    }

    /**
     * Menu item ids carry the list row, and group ids carry the action. onCreateContextMenu adds
     * groups 1 to 4 and 6, and the other groups listed here are handled as well. listOffset turns
     * the row into a playlist index. Every known group returns true whatever it did, because
     * itemHandled is overwritten after the switch; unknown groups and id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean itemHandled = false;
        int index = item.getItemId();

        if (index != -1)
        {
            // Add list offset

            index += listOffset;

            switch (item.getGroupId())
            {
            case 1:
                // Set as ringtone

                if (ringtoneEnabled)
                {
                    setAsRingtoneType(index, RingtoneManager.TYPE_RINGTONE);
                }

                break;

            case 2:
                // Set as notification sound

                if (notificationEnabled)
                {
                    setAsRingtoneType(index, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;

            case 3:
                // Set as alarm sound

                if (alarmEnabled)
                {
                    setAsRingtoneType(index, RingtoneManager.TYPE_ALARM);
                }

                break;

            case 4:
                // Share track

                if (shareEnabled)
                {
                    Intent sendIntent = null;

                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null)
                        {
                            String nowPlayingText = getNowPlayingText(audioItem);

                            if (nowPlayingText.length() == 0)
                            {
                                nowPlayingText = this.getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        }
                        else
                        {
                            Toast.makeText(this,
                                            R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this,
                                        R.string.error_no_playlist,
                                        Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null)
                    {
                        startActivity(sendIntent);
                    }
                }

                break;

            case 6:
                // Get track info

                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null)
                    {
                        audioItem.getStreamType().isLive();
                        this.gettingTrackInfoItem = audioItem;
                        // The fetch itself starts in onPrepareDialog, which reads
                        // gettingTrackInfoItem.
                        this.showDialog(DIALOG_GETTING_TRACK_INFO_ID);
                    }
                }
                break;

            case 14:
                // Play track

                playTrack(index);
                break;

            case 15:
                // Play track

                playTrack(index);
                break;

            case 16:
                // Pause track

                if (audioService != null && playlist != null)
                {
                    // Pause and stop act only when the service plays this playlist and the row is
                    // its current track.
                    itemHandled = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                       playlist.isCurrentIndex(index);

                    if (itemHandled)
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        this.startService(intent);
                    }
                }
                break;

            case 17:
                // Stop track

                if (audioService != null && playlist != null)
                {
                    itemHandled = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                       playlist.isCurrentIndex(index);

                    if (itemHandled)
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        this.startService(intent);
                    }
                }
                break;

            case 18:
                // Reset the cached length of the track

                if (audioService != null && playlist != null)
                {
                    // For the current track the service also seeks to 0. For any other row only
                    // the cached length is reset, which needs a bound cache service.
                    itemHandled = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                       playlist.isCurrentIndex(index);

                    if (itemHandled)
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null)
                        {
                            audioCacheService.setLength(playlist.getItemUri(index), 0);
                        }

                        itemHandled = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setLength(playlist.getItemUri(index), 0);
                        itemHandled = true;
                    }

                    if (itemHandled)
                    {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                // Delete cache item

                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null)
                    {
                        // A bound cache service deletes directly; otherwise a DELETE intent
                        // carrying the URI starts the cache service.
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteItem(audioItem.getUri());
                        }
                        else
                        {
                            String action = "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE";
                            Intent intent = new Intent(action, null, this.getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                            this.startService(intent);
                        }
                    }
                }
                break;

            case 11:
                // Download and play audio

                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    // Only cacheable, non-live items download. The two paths pass the same choice,
                    // either as the last startDownload argument or as the AUTOPLAY extra.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.startDownload(audioItem.getUri(), false, true);
                        }
                        else
                        {
                            String action = "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD";
                            Intent intent = new Intent(action, null, this.getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                    }
                }
                break;

            case 12:
                // Download audio only

                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    // Same as the download-and-play case, with that choice false.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.startDownload(audioItem.getUri(), false, false);
                        }
                        else
                        {
                            String action = "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD";
                            Intent intent = new Intent(action, null, this.getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancel download

                if (playlist != null && audioCacheService != null)
                {
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }

            itemHandled = true;
        }
        else
        {
            itemHandled = super.onContextItemSelected(item);
        }

        return itemHandled;
    }

    /**
     * Builds the screen, then decides where the playlist comes from. The controls stub is inflated
     * from R.layout.music_controls, and the buttons and indicator boxes get this activity as click
     * listener. Saved instance state restores the track info texts, the status title and the menu
     * flags. When the manager service is idle, an expandable playlist is loaded from its file,
     * while a fixed one is built from resources at once. When the manager is busy, its pending
     * result arrives through the playlist receiver registered in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        //*****************************************
        // We inflate the music controls view stub
        // after we set the content view.
        //*****************************************

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (controlsStub != null)
        {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);

            View inflatedControls = controlsStub.inflate();

            if (inflatedControls != null)
            {
                TextView trackTitle = (TextView) inflatedControls.findViewById(R.id.track_title);

                if (trackTitle != null)
                {
                    try
                    {
                        // A parse failure is caught and leaves the layout's own color.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException iae)
                    {
                    }
                }
            }
            else
            {
                controlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);

        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);

        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);

        if (shuffleBox != null)
        {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = this.findViewById(R.id.indicator_repeat_box);

        if (repeatBox != null)
        {
            repeatBox.setOnClickListener(this);
        }

    	if (themeId == -1)
    	{
    		themeId = ActionBarHelper.getThemeId(this);
    	}

        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null)
        {
        	ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = this.getListView();

        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImageView = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundImageView != null)
        {
            ImageLoader.load(backgroundImageView, this.getResources(), R.drawable.audio121109_background_image);
        }

        View backgroundFrosting = this.findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean getTrackInfo = false;

        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info must be fetched again when an item was pending or the dialog was showing.
            getTrackInfo = (gettingTrackInfoItem != null) || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
            {
                this.setTrackTitle(statusText);
            }

            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        refreshPending = false;

        if (!Audio121109_PlaylistManager.isLoadingOrExpanding(this))
        {
        	playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121109_track_types, R.array.Audio121109_track_files);

        	if (playlistIsExpandable)
        	{
        		needRefreshAction = true;

                // A saved playlist older than one day is not reused, unless track info is
                // being shown, in which case any age is rejected.

                long expirationPeriodMilliseconds = 86400000;

                if (showingTrackInfo || getTrackInfo)
                {
                	expirationPeriodMilliseconds = 0;
                }

                loadPlaylist(expirationPeriodMilliseconds);
        	}
        	else
        	{
        		// A fixed playlist is built synchronously from the four resource arrays with the
        		// stored shuffle and repeat choices, and the list is shown at once.
        		playlist = new PlaylistExpander(this)
        		                    .setId(PLAYLIST_KEY)
        		                    .fromResources(this,
        		                                    R.array.Audio121109_track_files,
        		                                    R.array.Audio121109_track_titles,
        		                                    R.array.Audio121109_track_descriptions,
        		                                    R.array.Audio121109_track_types)
        		                    .setSource(PlaylistSource.AUTOMATIC)
        		                    .setPlayOrder(this.getPlaylistMode())
        		                    .setRepeatMode(this.getRepeatMode())
        		                    .setOwner(this.getClass().getName())
        		                    .build();
        		this.refreshList(list);
        	}
        }
        else
        {
        	// On a fresh start the menu flags are derived here; after recreation the saved values
        	// stand.
        	if (savedInstanceState == null)
        	{
	        	playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121109_track_types, R.array.Audio121109_track_files);
	        	needRefreshAction = playlistIsExpandable;
        	}

        	// An expansion that is already running gets its spinner back.
        	if (Audio121109_PlaylistManager.isExpanding(this))
        	{
        		this.showRefreshProgress();
        	}
        }

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.apply(this);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null)
        {
        	displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu, for valid playlist rows only. Each entry's item id is the raw row
     * position without listOffset, and onContextItemSelected adds the offset back; the group id
     * picks the action. The ringtone entry also needs telephony, and track info is offered only
     * when the row has an item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = itemInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);

            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, itemInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled)
            {
                if (hasTelephony())
                {
                    menu.add(1, itemInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationEnabled)
            {
                menu.add(2, itemInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu.add(3, itemInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                menu.add(4, itemInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialog ids passed to showDialog.
     */
    private static final int DIALOG_ERROR_ID = 0;
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

    /**
     * Creates each managed dialog once; Activity caches it and calls onPrepareDialog before every
     * showing. The track info view is kept so onPrepareDialog and onSaveInstanceState can reach
     * its widgets.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
        case DIALOG_ERROR_ID:
            dialog = DialogFactory.createAboutDialog(this);
            break;

        case DIALOG_TRACK_INFO_ID:
            trackInfoView = LayoutInflater.from(this).inflate((R.layout.audio_track_info), null);

            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new PlaybackClickListenerAlt(this))
            .setOnCancelListener(new PlaybackCancelListenerAlt(this))
            .create();
            break;

        case DIALOG_GETTING_TRACK_INFO_ID:
            ProgressDialog progressDialog = new ProgressDialog(this);

            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelLoadListenerAlt(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * The share provider gets its intent when the menu is built, and setTrackTitle renews it. The
     * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
     * started now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
        	MenuItem menuItem = menu.findItem(R.id.share);

        	if (menuItem != null)
        	{
        		ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
        		shareProvider = shareActionProvider;

        		if (shareActionProvider != null)
        		{
		    		shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
		    		shareActionProvider.setShareIntent(this.createShareIntent());
        		}
        	}
        }
        else
        {
        	menu.removeItem(R.id.share);
        }

        // The shared default menu is appended after the screen's own items, so the refresh item
        // can be looked up only after this.
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshProgressPending)
            {
            	showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the metadata task and drops the pending item and the service reference. It also
     * clears the background image's drawables so the view no longer holds them.
     */
    @Override
    protected void onDestroy()
    {
        InterstitialAdManager.onActivityDestroyed(this);
        super.onDestroy();

	    AudioService audioService = this.audioService;

	    if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }

	    gettingTrackInfoItem = null;
        this.audioService = null;

        if (backgroundImageView != null)
        {
        	backgroundImageView.setImageDrawable(null);
        	backgroundImageView.setBackgroundDrawable(null);
        	backgroundImageView = null;
        }
    }

    /**
     * Rows map to playlist indexes through listOffset, and negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        int index = position + listOffset;

        if (index >= 0)
        {
			playTrack(index);
        }

        super.onListItemClick(list, view, position, id);
    }

    /**
     * Handles options items. The shuffle items leave itemHandled false, so they still fall through
     * to ActionBarHelper.handleMenuItem and the superclass. The repeat items count as handled only
     * when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean itemHandled = false;

        switch (item.getItemId())
        {
        case R.id.share:
            // Share opens the plain send intent directly, without a chooser.
            startActivity(this.createShareIntent());
        	itemHandled = true;
        	break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if (this.playlist != null)
            {
            	setRepeatMode(RepeatMode.OFF, null);
            	itemHandled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (this.playlist != null)
            {
            	setRepeatMode(RepeatMode.ONE_TRACK, null);
            	itemHandled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (this.playlist != null)
            {
            	setRepeatMode(RepeatMode.ALL_TRACKS, null);
            	itemHandled = true;
            }
            break;

        case R.id.stop:
            // Stop playing current playlist

            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                this.startService(intent);
            }
            itemHandled = true;
            break;

        // The list position is saved before expanding, so refreshList can restore it afterwards.
        case R.id.refresh:
            // Refresh audio files list

            this.saveListPosition();
            this.expandPlaylist();
            itemHandled = true;
            break;

        // Always ends in the no_current_track toast.
        case R.id.goto_current_track:
            if (this.playlist != null)
            {
                AudioService service = audioService;
            }

            Toast.makeText(this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
            itemHandled = true;
        	break;
        }

        return itemHandled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is written on every pause, so refreshList can restore it when the activity
     * returns.
     */
    @Override
    protected void onPause()
    {
        InterstitialAdManager.onActivityPaused(this);
        super.onPause();

        saveListPosition();
        activityRetained = false;
    }

    /**
     * Fills or starts the dialog just before it shows. For track info, each of the artist, album,
     * year, Shoutcast and description sections is shown with its heading and line only when its
     * text is non-empty. The title falls back to track_has_no_title. For the progress dialog, it
     * starts the fetch matching gettingTrackInfoItem and keeps the task in metadataTask so it can
     * be cancelled.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO_ID)
        {
            // Adjust content based on what data is available.

            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        textView.setText(trackInfoTitle);
                    }
                    else
                    {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                    	// The runnable is posted, so it runs after this call returns and the
                    	// dialog content has been updated.
                    	ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                    	if (scrollView != null)
                    	{
                    		scrollView.post(new ScrollToEndRunnableAlt(this, scrollView));
                    	}
                    }
                }
                else
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO_ID)
        {
            AudioItem trackItem = gettingTrackInfoItem;

            if (trackItem != null)
            {
                // Live streams query stream metadata unless the URI is null or equals lastBadHtml;
                // in that case empty metadata goes straight to startTrackInfoLoad.
                if (trackItem.getStreamType().isLive())
                {
                    String uri = trackItem.getUri();

                    if (this.isDifferentFromLastHtml(uri))
                    {
                        gettingTrackInfoItem = trackItem;

                        StreamInfoTask streamInfoTask = new StreamInfoTask(new PlaybackEventListenerAlt(this, trackItem));

                        metadataTask = streamInfoTask;
                        streamInfoTask.execute(uri);
                    }
                    else
                    {
                        startTrackInfoLoad(trackItem, StreamMetadata.empty());
                    }
                }
                else
                {
                    gettingTrackInfoItem = trackItem;

                	TrackLoadListenerAlt loadListener = new TrackLoadListenerAlt(this, trackItem);

                	// Assets are opened under the playlist folder when one is set. Example: folder
                	// "audio" and URI "track.mp3" open "audio/track.mp3", while an empty folder
                	// opens "track.mp3".
                	if (trackItem.isAsset())
                    {
                		AssetInfoTask assetInfoTask = new AssetInfoTask(loadListener);

                		metadataTask = assetInfoTask;

                    	try
                    	{
                    		String uri = trackItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;

                            if (folder != null && !"".equals(folder))
                            {
                                uri = folder + "/" + uri;
                            }

                    		AssetFileDescriptor assetFDescriptor = getAssets().openFd(uri);
                    		assetInfoTask.execute(assetFDescriptor);
                    	}
                        catch (IOException e)
                        {
                        	// An unreadable asset clears the fetch state and posts
                        	// TrackStartRunnableAlt for the item instead.
                        	e.printStackTrace();

                        	metadataTask = null;
                        	gettingTrackInfoItem = null;

                        	if (handler != null)
                            {
                                handler.post(new TrackStartRunnableAlt(this, trackItem));
                            }
                        }
                    }
                    else
                    {
                    	// Other items get a RemoteInfoTask run on their URI.
                    	RemoteInfoTask remoteInfoTask = new RemoteInfoTask(loadListener);

                    	metadataTask = remoteInfoTask;
                    	remoteInfoTask.execute(trackItem.getUri());
                    }
                }
            }
            else if (handler != null)
            {
                // With no pending item, TrackInfoErrorRunnableAlt is posted instead.
                handler.post(new TrackInfoErrorRunnableAlt(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat choices each time the
     * menu opens; any other repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (item != null)
        {
            SubMenu shuffleMenu = item.getSubMenu();

            if (shuffleMenu != null)
            {
                item = shuffleMenu.findItem((this.getPlaylistMode() == PlayOrder.SEQUENTIAL) ?
                                                R.id.shuffle_mode_off :
                                                R.id.shuffle_mode_on);

                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);

        if (item != null)
        {
            SubMenu shuffleMenu = item.getSubMenu();

            if (shuffleMenu != null)
            {
                int itemId = -1;
                RepeatMode mode = getRepeatMode();

                switch (mode)
                {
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

                item = shuffleMenu.findItem(itemId);

                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the activity comes back, an expandable playlist is refreshed according to the manager's
     * last status. EXPANDED expands again, and SAVED reloads the file with the one-day age limit;
     * other statuses change nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistIsExpandable)
        {
            InterstitialAdManager.onActivityRestarted();

            PlaylistStatus status = Audio121109_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                long maxAge = 86400000;

                loadPlaylist(maxAge);
            }
        }
    }

    /**
     * Only stashes the list state; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The state is applied once and then dropped, so later resumes keep the user's own scroll.
        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        InterstitialAdManager.onActivityResumed(this);
    }

    /**
     * Called during a configuration change; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        activityRetained = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys here must match those read in onCreate and onRestoreInstanceState. The dialog scroll
     * offset is written only while the track info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        this.savedListState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.savedListState);

        if (gettingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
        	View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);

        	if (trackInfoScrollView != null)
        	{
        		trackInfoScrollY = trackInfoScrollView.getScrollY();
        		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with a START intent unless a bind is pending or connected. It then
     * registers the three receivers anew, since onStop nulls them, and refreshes the controls.
     * Receivers exist only while the activity is started, so broadcasts sent while stopped are
     * missed and the controls are rebuilt here instead.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        InterstitialAdManager.onActivityStarted(this);

        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

        streamMode = PodcastPreferences.getStreamType(this);

        if (!serviceConnected && !bindRequested)
        {
            bindRequested = true;

            // Bind to the audio service.
            Intent playIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            this.bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");

            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio121109$AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio121109$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio121109$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        this.updatePlaybackControls();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the track info task, unbinds, and unregisters each receiver. It drops the
     * cached title view and seek bar so they are looked up again, and it hides the spinner.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistIsExpandable && !Audio121109_PlaylistManager.isSavingOrExpanding(this))
        {
            this.savePlaylist();
        }

        if (trackInfoTask != null)
        {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }

        // Unbinds when connected or when a bind is still pending; bindRequested is reset only
        // together with an actual unbind.
        if (serviceConnected || bindRequested)
        {
            unbindService(playbackConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        InterstitialAdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = this.audioService;
    }
}
