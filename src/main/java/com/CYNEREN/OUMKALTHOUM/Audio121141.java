/*
 * Playlist screen for a fixed set of tracks: shows them in a list with play, pause, skip, shuffle
 * and repeat controls, and sends play, pause, stop and skip requests to AudioService as action
 * intents. onCreate either asks Audio121141_PlaylistManager to load or expand the playlist or
 * builds it directly from resource arrays. onStart binds AudioService and registers three
 * receivers that update views and the playlist as broadcasts arrive; onStop saves, unbinds and
 * unregisters. Shuffle and repeat modes live in a shared preferences file and are pushed to both
 * the local and the service playlist, and track details are fetched by tasks started in
 * onPrepareDialog and returned through showTrackInfo.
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
import android.graphics.drawable.Drawable;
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

public class Audio121141 extends 
	SherlockListActivity implements View.OnClickListener {	
    private static boolean sEnabled = true;

	/**
	 * One helper shared by all instances of this activity; onCreate asks it whether home should
	 * act as up.
	 */
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();

	/**
	 * Each receiver is non-null exactly while it is registered: onStart creates and registers it,
	 * onStop unregisters and nulls it, which keeps onStart from registering it twice.
	 */
	private Audio121141$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio121141$SetRingtoneReceiver setRingtoneReceiver;

	private Audio121141$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Stores the text in statusText, which is saved across recreation and compared with no_track
	 * by the service receiver, then shows it and rebuilds the share intent so the share action
	 * follows the new title. The view is looked up lazily, so this works before the views exist
	 * and after onStop has cleared the reference.
	 */
	final void setTrackTitle (String text) {
		statusText = text;
        if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById (R.id.track_title);
        }
		if (trackTitleView != null) {
			trackTitleView.setText (text);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent (buildShareIntent ());
		}
	}

	/**
	 * -1 means not yet known; onCreate replaces it with the theme id, which then selects the
	 * action bar theme and the app name used in share texts.
	 */
	int playerType = -1;

	/**
	 * Inflated by onCreateDialog for the track info dialog; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;

	/**
	 * The state of the list. This is saved when the activity goes into the
	 * background and restored when the activity is resumed.
	 */
	private Parcelable listState;
	
	/**
	 * The offset added to list positions to get playlist indices.
	 */
	private int listOffset;

	/**
	 * The reference to the SeekBar control.
	 */
	SeekBar seekBar;

	/**
	 * The reference to the TextView control showing the current time.
	 */
	TextView timeCurrent;
	
	/**
	 * The reference to the TextView control showing the total time of the
	 * track.
	 */
	private TextView timeTotal;

	/**
	 * The reference to the ImageView control used to show the background.
	 */
	private ImageView backgroundImage;

	/**
	 * The reference to the ImageButton to use for playing.
	 */
	private ImageButton playButton;

	/**
	 * The reference to the ImageButton to use for pausing.
	 */
	private ImageButton pauseButton;

	/**
	 * Indicates that configuration is retained.
	 */
	private boolean configRetained;

	/**
	 * Computed from the track type and file arrays in onCreate and kept in the instance state. It
	 * decides whether the playlist goes through the manager (load, expand, save in onStop, reload
	 * in onRestart) or is built directly from resources.
	 */
	private boolean playlistExpandable;

	/**
	 * Background task that is cancelled when the activity stops.
	 */
	private CacheStateUpdateTask2 saveTask;

	/**
	 * The playlist shown by this activity.
	 */
	Playlist playlist;

	PlaylistLoader playlistLoader;

	/**
	 * Created on first use by showToast and then reused, so mode-change messages share one Toast
	 * instead of creating a new one each time.
	 */
	private Toast toast = null;

	/**
	 * The AudioService for this activity.
	 */
	AudioService audioService;

	/**
	 * The AudioCacheService for this activity.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Indicates whether service is bound or active.
	 */
	boolean serviceBound = false;

	/**
	 * True while a bind to the AudioService has been requested.
	 */
	private boolean bindRequested = false;

	/**
	 * The reference to the TextView control showing the track title.
	 */
	private TextView
		trackTitleView;

	/**
	 * This is a Handler used to post Runnable procedures to the UI thread (the
	 * thread that owns the View and was created with the Activity).
	 */
	private final Handler handler = new Handler ();

	/**
	 * The screen rotation read when the activity was created.
	 */
	private int rotation = -1;

	/**
	 * The refresh MenuItem of the ActionBar.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * This is used to indicate whether to start the progress display animation
	 * in the refresh ActionBar button.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Indicates whether the refresh action is shown in the ActionBar.
	 */
	private boolean needRefreshAction;

	/**
	 * The ServiceConnection used to bind this activity to its AudioService.
	 */
	private ServiceConnection serviceConnection =
		new AudioServiceConnection8(this);

	/**
	 * The ServiceConnection used to bind this activity to its AudioCacheService.
	 */
	private ServiceConnection cacheServiceConnection =
		new CacheServiceConnection24(this);


	/**
	 * These flags gate the ringtone, notification, alarm and share entries in onCreateContextMenu
	 * and their handling in onContextItemSelected; shareMenuEnabled decides whether the options
	 * menu keeps its share action.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;

	boolean blinkVisible = false;

	/**
	 * The ProgressTimer used while playback is paused. Stopping it shows the
	 * current time again.
	 */
	ProgressTimer controlsFader =
		new ProgressTimer (new BlinkRunnable15(this));

	/**
	 * This is a Runnable procedure that updates the progress display.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable12 (this);

	/**
	 * Builds the listening-to text for an item: the title with a parenthesised part for whichever
	 * of album, artist and year are present, plus the URI when the item shows it; without a title
	 * the URI is used alone. Example: title "Song", album "A", no artist, year "1960" gives "Song
	 * (A, 1960)" wrapped in the listening_to format. A null item, or one with neither title nor
	 * URI, gives an empty string.
	 */
	private String buildTrackLabel (AudioItem item) {
		String trackLabel = "";
		if (item != null) {
			trackLabel = item.getTitle ();
			if (trackLabel == null || trackLabel.length () <= 0) {
				trackLabel = item.getUri ();
				if (trackLabel == null || trackLabel.length () <= 0) {
					trackLabel = "";
				}
				else {
					trackLabel = item.getUri ();
				}
			}
			else {
				String albumName = item.getAlbum ();
				String artistName = item.getArtist ();
				String year = item.getYear ();
				boolean hasAlbum = albumName != null && albumName.length () > 0;
				boolean hasArtist = artistName != null && artistName.length () > 0;
				boolean hasYear = year != null && year.length () > 0;
				if (hasAlbum || hasArtist || hasYear) {
					trackLabel += " (";
					if (hasAlbum) {
						trackLabel += albumName;
						if (hasArtist) {
							trackLabel += ", " + artistName;
						}
						if (hasYear) {
							trackLabel += ", " + year;
						}
					}
					else if (hasArtist) {
						trackLabel += artistName;
						if (hasYear) {
							trackLabel += ", " + year;
						}
					}
					else if (hasYear) {
						trackLabel += year;
					}
					trackLabel += ")";
				}
				// Only titled items reach this, so an untitled item does not get its URI appended
				// twice.
				if (item.showsUri ()) {
					if (trackLabel.length () > 0) {
						trackLabel += " ";
					}
					trackLabel += item.getUri ();
				}
			}
		}
		// The label is wrapped in the listening_to format; an empty label gives an empty text.
		return (trackLabel.length () > 0) ? getString (R.string.listening_to, trackLabel) : "";
	}

	/**
	 * Handle the selected item.
	 */
	private void setSoundFromItem (
			int position,
			int type) {
		// Needs mounted external storage, a playlist, a valid index, a non-live item and, for
		// ringtones only, telephony; each failed check shows its own toast. On success
		// SetRingtoneService is started with the item, the playlist folder and the sound type, and
		// it answers with a RINGTONE_SET or ERROR broadcast.
		if (Environment.MEDIA_MOUNTED.equals (Environment.getExternalStorageState ())) {
			AudioItem item = null;
			if (playlist != null) {
				// An out-of-range position leaves item null and leads to the could-not-get-item
				// toast below.
				if (playlist.isValidIndex (position)) {
					item = playlist.getItem (position);
				}
				if (item != null) {
					if (item.getStreamType ().isLive ()) {
						Toast toast = Toast.makeText (
							this,
							getString (
								R.string.unable_to_set_live_stream,
								getSoundTypeName (type)),
								Toast.LENGTH_LONG);
						toast.show ();
					}
					else {
						// Notification and alarm sounds are set on any device; only the ringtone
						// type requires hasTelephony.
						if (hasTelephony () || type != RingtoneManager.TYPE_RINGTONE) {
							Intent serviceIntent = new Intent (
								this,
								SetRingtoneService.class);
							serviceIntent.putExtra (
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM",
								item);
							serviceIntent.putExtra (
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder ());
							serviceIntent.putExtra (
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
								type);
							startService (serviceIntent);
						}
						else {
							Toast.makeText (
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show ();
						}
					}
				}
				else {
					Toast toast = Toast.makeText (
						this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG);
					toast.show ();
				}
			}
			else {
				Toast toast = Toast.makeText (
					this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG);
				toast.show ();
			}
		}
		else {
			Toast toast = Toast.makeText (
				this,
				getString (
					R.string.unable_to_set_no_external_storage,
					getSoundTypeName (type)),
					Toast.LENGTH_LONG);
			toast.show ();
		}
	}

	/**
	 * Load the playlist using PlaylistManager.
	 */
	private void loadPlaylist (long maxAge) {
		// maxAge, in milliseconds, is forwarded to the manager. The outcome reaches the playlist
		// receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers
		// expandPlaylist. The file name is the same one expandPlaylist and savePlaylist use, so
		// all three act on the same stored playlist.
		Intent loadIntent = new Intent (
			"com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.action.LOAD",
			null,
			this,
			Audio121141_PlaylistManager.class);
		loadIntent.putExtra (
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
			"Audio121141_playlist.json");
		loadIntent.putExtra (
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAge);
		startService (loadIntent);
	}

	/**
	 * This is called after a successful load or expand of the playlist to
	 * refresh the list and other views.
	 */
	void refreshList (ListView list) {
		// Does nothing at all when list is null, including the pending play below.
		if (list != null) {
			// Entirely rebuild the list.
			if (getListAdapter () == null) {
				// The first call creates the adapter; later calls give the existing adapter the
				// current playlist, so the ListView keeps the same adapter object.
				setListAdapter (new PlaylistAdapter (
					this,
					playlist,
					R.layout.audio_list_row_audio121141));
			}
			else {
				// Just update the existing adapter.
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter ();
				if (listAdapter != null) {
					listAdapter.setPlaylist (playlist);
				}
			}
			// Restore the list position.
			SharedPreferences settings = getPreferences (MODE_PRIVATE);
			if (settings != null) {
				// Reads the position written by saveListPosition; with nothing stored both are 0
				// and the list shows from the top.
				int index = settings.getInt ("listIndex", 0);
				int top = settings.getInt ("listTop", 0);
				getListView ().setSelectionFromTop (index, top);
			}
			// Now, start playing if we are supposed to.
			if (pendingListRestore && playlist != null && audioService != null) {
				boolean playingThis = playlist.isSamePlaylist (audioService.getPlaylist ());
				if (audioService.isPreparing () ||
						audioService.isStopped () && !playingThis) {
					// Just use the first item.
					playTrack (0);
				}
				pendingListRestore = false;
			}
		}
	}

    /**
     * Texts for the track info dialog, filled by setTrackInfo, carried across recreation in the
     * instance state and read by onPrepareDialog.
     */
    String
    	trackInfoTitle;

    String
    	trackInfoAlbum;

    String
		trackInfoArtist;
    
    String
		trackInfoYear;

    String
		trackInfoShoutcast;

    String
		trackInfoDescription;

	/**
	 * Fill in the track info texts from the item and the stream metadata.
	 */
	void setTrackInfo (
			AudioItem item,
			StreamMetadata metadata) {
		// metadata is compared with StreamMetadata.empty() by reference, so only that shared empty
		// instance or null skips the stream details. item must not be null, because its title and
		// description are read on every path.
		if (metadata != null && metadata != StreamMetadata.empty ()) {
			String lineSeparator = System.getProperty ("line.separator");
			if (metadata.getSongTitle ().length () > 0) {
				// The stream's song title goes below the item title after a blank line.
				trackInfoTitle = item.getTitle () + lineSeparator + lineSeparator + metadata.getSongTitle ();
			}
			else {
				trackInfoTitle = item.getTitle ();
			}
			// Five lines: online or offline (any non-zero status counts as online), current and
			// unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder ()
				.append (metadata.getStatus () != 0 ?
					getString (R.string.metadata_status_online) :
					getString (R.string.metadata_status_offline))
				.append (lineSeparator)
				.append (getString (
					R.string.metadata_current_listeners,
					Integer.valueOf (metadata.getCurrentListeners ()),
					Integer.valueOf (metadata.getUniqueListeners ())))
				.append (lineSeparator)
				.append (getString (
					R.string.metadata_peak_listeners,
					Integer.valueOf (metadata.getPeakListeners ())))
				.append (lineSeparator)
				.append (getString (
					R.string.metadata_max_listeners,
					Integer.valueOf (metadata.getMaxListeners ())))
				.append (lineSeparator)
				.append (getString (
					R.string.metadata_bitrate,
					Integer.valueOf (metadata.getBitrate ())))
				.toString ();
		}
		else {
			trackInfoTitle = item.getTitle ();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are set empty on every call, so onPrepareDialog hides those three
		// sections for details filled in here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription ();
	}

	/**
	 * Show the dialog that displays the track information.
	 */
	void showTrackInfo (
			AudioItem item,
			StreamMetadata metadata) {
		// Clearing the task and item marks the fetch as finished, so onSaveInstanceState stops
		// saving GettingTrackInfo and onDestroy has no task to cancel.
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			// Post this to run on the UI thread.
			handler.post (new PlayTrackRunnable5(this, item, metadata));
		}
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator (PlayOrder mode) {
		ImageView indicator = (ImageView) findViewById (R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SHUFFLE:
				Drawable shuffleOn = getResources ().getDrawable (R.drawable.ic_indicator_shuffle_on);
				indicator.setImageDrawable (shuffleOn);
				break;
			case SEQUENTIAL:
			default:
				Drawable shuffleOff = getResources ().getDrawable (R.drawable.ic_indicator_shuffle_off);
				indicator.setImageDrawable (shuffleOff);
				break;
			}
		}
	}

	/**
	 * Applies mode to the shown playlist and to the service's playlist, shuffling each one when
	 * mode is SHUFFLE; the service playlist is not reshuffled when hasSameOrder reports that it
	 * matches the shown one. The mode is then stored under PLAYLIST_MODE, where getShuffleMode
	 * reads it back for expandPlaylist, onCreate and the receivers, and a non-empty message is
	 * toasted.
	 */
	private void setShuffleMode (
			PlayOrder mode,
			String message) {
		if (playlist != null) {
			playlist.setPlayOrder (mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle ();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist ();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder (mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean sameAs = playlist == null ? false : servicePlaylist.hasSameOrder (playlist);
				if (!sameAs) {
					servicePlaylist.shuffle ();
				}
			}
		}
		updateShuffleIndicator (mode);

		// Save the new mode so it can be used as the default mode.
		SharedPreferences settings = getSharedPreferences (
			"com.CYNEREN.OUMKALTHOUM.AudioActivity",
			MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit ();
			if (editor != null) {
				editor.putString ("PLAYLIST_MODE", mode.name ());
				editor.commit ();
			}
		}
		if (message != null && message.length () > 0) {
			showToast (message);
		}
	}

	/**
	 * Reads PLAYLIST_MODE from the shared preferences file, with SEQUENTIAL when nothing was
	 * saved; valueOf throws if a stored name is not a PlayOrder constant. The fallbacks to the
	 * playlist, the service and SEQUENTIAL are used only when getSharedPreferences returns null.
	 */
	final PlayOrder getShuffleMode () {
		PlayOrder mode = null;
		SharedPreferences settings = getSharedPreferences (
			"com.CYNEREN.OUMKALTHOUM.AudioActivity",
			MODE_PRIVATE);
		if (settings != null) {
			mode = PlayOrder.valueOf (
				settings.getString (
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name ()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder ();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder ();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

    /**
     * Modes without their own icon show the off icon, like OFF.
     */
    private void updateRepeatIndicator (RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById (R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				Drawable repeatOff = getResources ().getDrawable (R.drawable.ic_indicator_repeat_off);
				indicator.setImageDrawable (repeatOff);
				break;
			case ONE_TRACK:
				Drawable repeatSingle = getResources ().getDrawable (R.drawable.ic_indicator_repeat_one);
				indicator.setImageDrawable (repeatSingle);
				break;
			case ALL_TRACKS:
				Drawable repeatAll = getResources ().getDrawable (R.drawable.ic_indicator_repeat_all);
				indicator.setImageDrawable (repeatAll);
				break;
			default:
				Drawable repeatOther = getResources ().getDrawable (R.drawable.ic_indicator_repeat_off);
				indicator.setImageDrawable (repeatOther);
				break;
			}
		}
	}

	/**
	 * Update both the shuffle and the repeat indicators from the saved modes.
	 */
	void updateModeIndicators () {
		// Called after a playlist arrives, since the indicators follow the saved modes rather than
		// the playlist's own settings.
		updateShuffleIndicator (getShuffleMode ());
		updateRepeatIndicator (getRepeatMode ());
	}

    private void setRepeatMode (
        	RepeatMode mode,
        	String message) {
		// Always send the new repeat mode to the service so that it can be
		// applied in real time.
		if (audioService != null) {
			audioService.setRepeatMode (mode);
		}
		// Always send the new repeat mode to the playlist so that it can be
		// applied when the playlist is used with the service later.
		if (playlist != null) {
			playlist.setRepeatMode (mode);
		}
		updateRepeatIndicator (mode);

		// Save the new mode so it can be used as the default mode.
		SharedPreferences settings = getSharedPreferences (
			"com.CYNEREN.OUMKALTHOUM.AudioActivity",
			MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit ();
			if (editor != null) {
				editor.putString ("REPEAT_MODE", mode.name ());
				editor.commit ();
			}
		}
		if (message != null && message.length () > 0) {
			showToast (message);
		}
	}

    /**
     * Same scheme as getShuffleMode, with the REPEAT_MODE key and OFF as default; onClick cycles
     * the result OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    final RepeatMode getRepeatMode () {
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences (
			"com.CYNEREN.OUMKALTHOUM.AudioActivity",
			MODE_PRIVATE);
		if (settings != null) {
			mode = RepeatMode.valueOf (
				settings.getString (
					"REPEAT_MODE",
					RepeatMode.OFF.name ()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode ();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode ();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Of the two buttons, pause is shown only when animate is true and the service is playing this
	 * activity's playlist, and play is shown otherwise. Example: the receiver passes true on
	 * Playing, so pause shows; it passes false on Paused and Stopped, so play shows.
	 */
	void updatePlayPauseButtons (boolean animate) {
		boolean playing = animate && isPlayingPlaylist ();
		if (playButton == null) {
			playButton = (ImageButton) findViewById (R.id.play);
		}
	    if (playButton != null) {
    		if (playing) {
    			playButton.setVisibility (View.GONE);
    		}
    		else {
    			playButton.setVisibility (View.VISIBLE);
    		}
	    }
	    if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById (R.id.pause);
	    }
	    if (pauseButton != null) {
    		if (playing) {
    			pauseButton.setVisibility (View.VISIBLE);
    		}
    		else {
    			pauseButton.setVisibility (View.GONE);
    		}
	    }
	}

	/**
	 * Returns true if the given file is in the audio cache.
	 */
	boolean isCached (String uri) {
		// False without a cache service or with a null or empty URI; otherwise true when a file
		// exists at the path the cache service gives for uri.
		return audioCacheService != null && uri != null && uri.length () > 0 &&
			new File (audioCacheService.getPath (uri)).exists ();
	}

    /**
	 * Returns true if the given string differs from the one stored last.
	 */
 	boolean hasChanged (String html) {
		// A null string counts as unchanged. onPrepareDialog uses this to fetch stream metadata
		// only for a URI that differs from trackInfoHtml.
		boolean changed = false;
		if (html != null) {
			changed = !html.equals (trackInfoHtml);
		}
		return changed;
	}

	/**
	 * Play the track with the given index. This will be sent to the
	 * AudioService, and the activity binds to the service if it is not yet
	 * bound.
	 */
	void playTrack (int index) {
		// The index is applied to the playlist first, so its current index changes even without a
		// service. The item is then read from the list adapter at the same index, so the adapter
		// must already be set by refreshList and its positions must match playlist indices.
		if (playlist != null) {
			playlist.setCurrentIndex (index);
		}
		AudioItem item = (AudioItem) getListAdapter ().getItem (index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist (playlist);
				audioService.refresh ();
				audioService.setAutoPlay (false);
				final Intent audioIntent = new Intent (
					audioService.getPlayAction (),
					null,
					this,
					audioService.getClass ());
				audioIntent.putExtra (
					"com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
					index);
				startService (audioIntent);

				// Synch with the new state of the service.
				trackTitleView = null;
				// Nulling trackTitleView just above makes updateSeekBar re-read the title from the
				// service, since it calls setTrackTitle only when that view is null. When not yet
				// bound, the play intent also serves as the bind intent, and bindRequested keeps
				// onStart from binding a second time.
				if (!serviceBound) {
					bindRequested = true;
					bindService (
						audioIntent,
						serviceConnection,
						BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar ();
				}
			}
		}
	}

	boolean audioCacheBound;
	
	/**
	 * Show a Toast with the given message, by setting the toast's text and
	 * keeping the same Toast.
	 */
	private void showToast (String text) {
		
		// Null or empty text is ignored; otherwise the one short Toast gets the new text.
		if (text != null && text.length () > 0) {
			if (toast == null) {
				toast = Toast.makeText (
					this,
					"",
					Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText (text);
				toast.show ();
			}
		}
	}

	/**
	 * Finds the view on first use and keeps it; a missing view makes this a no-op.
	 */
	private void setTimeTotal (String text) {
        if (timeTotal == null) {
    		timeTotal = (TextView) findViewById (R.id.time_total);
        }
		if (timeTotal != null) {
			timeTotal.setText (text);
		}
	}

	/**
	 * Throws for anything but the three RingtoneManager types; the callers in this class pass only
	 * those constants.
	 */
	private String getSoundTypeName (int type) {
		String typeName = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString (R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString (R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString (R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException (
				"Invalid type: " + type);
		}
		return typeName;
	}

	final void setTimeCurrent (String text) {
        if (timeCurrent == null) {
    		timeCurrent = (TextView) findViewById (R.id.time_current);
        }
		if (timeCurrent != null) {
			timeCurrent.setText (text);
		}
	}

	/**
	 * Builds a new playlist with the saved modes, makes it the manager's current playlist, and
	 * starts the EXPAND action with the resource ids of the track files, titles, descriptions and
	 * types; unlike the direct path in onCreate, the arrays are not given to the builder. The
	 * refresh spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
	 * SAVE_AFTER_EXPANDING has the manager store the result, and the receiver's expanded branch
	 * does not call savePlaylist.
	 */
	final void expandPlaylist () {

		Intent managerIntent = new Intent (
			"com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext (),
			Audio121141_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander (this).setId ("Audio121141/playlist_578173_608504_121141").setSource (PlaylistSource.AUTOMATIC).setPlayOrder (getShuffleMode ()).setRepeatMode (getRepeatMode ()).setOwner (getClass ().getName ()).build ();
		if (newPlaylist != null) {
			Audio121141_PlaylistManager.setCurrentPlaylist (newPlaylist);

			managerIntent.putExtra (
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio121141_track_files);

			managerIntent.putExtra (
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio121141_track_titles);

			managerIntent.putExtra (
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio121141_track_descriptions);

			managerIntent.putExtra (
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio121141_track_types);

			managerIntent.putExtra (
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				"Audio121141_playlist.json");

			managerIntent.putExtra (
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);

			startService (managerIntent);
			showRefreshProgress ();
		}
		else {
			// If the builder returns nothing, the user is told and the current list is redrawn as
			// it is.
			Toast.makeText (
				this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show ();
			refreshList (getListView ());
		}
	}

    /**
     * Last text passed to setTrackTitle; saved in the instance state, put back in onCreate, and
     * compared with no_track by the service receiver to decide whether to clear the title.
     */
    String
		statusText;

	/**
	 * Set when the list should start playing once it has been refreshed.
	 */
	boolean pendingListRestore;

	/**
	 * Returns true if the AudioService is using this activity's playlist.
	 */
	final boolean isPlayingPlaylist () {
		return audioService != null && playlist != null &&
			playlist.isSamePlaylist (audioService.getPlaylist ());
	}

	/**
	 * Stop blinking and show the current time.
	 */
	void stopBlinking () {
		// Both the timer and the time view are needed; if setTimeCurrent has not yet found
		// timeCurrent, the timer is not stopped.
		if (controlsFader != null && timeCurrent != null) {
			controlsFader.stop ();
			timeCurrent.setVisibility (View.VISIBLE);
		}
	}

	/**
	 * Returns true if the device has telephony.
	 */
	private boolean hasTelephony () {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService (Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony, so the ringtone option is offered
		// rather than hidden.
		return telephonyManager == null ||
			telephonyManager.getPhoneType () != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text for sharing, in order of preference: the service's now-playing text (unless it is
	 * no_track) in the listening_to format, plus the URI for items that show it; else the label of
	 * this playlist's current item; else listening_to with the app name. The service branch is
	 * taken whenever the service has a track, even one from another playlist.
	 */
	private String buildShareText () {
		String shareText = "";
		if (audioService != null && audioService.hasTrack ()) {
			String title = audioService.getNowPlayingText ();
			if (title != null && title.length () > 0 && !title.equals (
					getString (R.string.no_track))) {
				shareText = getString (
					R.string.listening_to,
					title);
			}
			AudioItem item = audioService.getCurrentItem ();
			if (item != null && item.showsUri ()) {
				if (shareText.length () > 0) {
					shareText += " ";
				}
				shareText += item.getUri ();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex () != -1) {
			AudioItem item = playlist.getCurrentItem ();
			shareText = buildTrackLabel (item);
		}
		if (shareText.length () == 0) {
			shareText = getString (
				R.string.listening_to,
				ActionBarHelper.getAppName (
					this,
					playerType));
		}
		return shareText;
	}
	/**
	 * Plain-text ACTION_SEND intent, used by the share action provider (rebuilt on each title
	 * change) and by the share menu item.
	 */
	private Intent buildShareIntent () {
		String shareText = buildShareText ();
		Intent intent = new Intent (android.content.Intent.ACTION_SEND);
		intent.setType ("text/plain");
		intent.putExtra (Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Request that the ActionBar refresh button should show the progress item.
	 */
	private void showRefreshProgress () {
		// The ActionBar item exists only after onCreateOptionsMenu, so a request made earlier is
		// remembered in startProgressWhenReady and replayed there.
		if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView (R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Reset the SeekBar and the current time display.
	 */
	void resetSeekBar () {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById (R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress (0);
		}
		setTimeCurrent ("0:00");
	}

	/**
	 * Request that the ActionBar refresh button should no longer show the
	 * progress item.
	 */
	final void hideRefreshProgress () {
		// Clears the pending flag as well, so a menu created later does not restart the spinner.
		if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView (null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Set up the SeekBar depending on the current playing state.
	 */
	final void updateSeekBar () {
		// Set up the SeekBar to show the progress of the current file.
		seekBar = (SeekBar) findViewById (R.id.seekbar);
		// The bar is looked up again on every call because onStop nulls it. It is enabled only
		// while the service plays this activity's playlist; otherwise it is just disabled.
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist ()) {
				seekBar.setEnabled (true);
				if (audioService.hasTrack ()) {
					// Duration and position come from the service, with -1 meaning unknown.
					// Example: a position of -1 leaves the bar at 0 and shows 0:00.
					seekBar.setMax (audioService.getDuration ());
					if (trackTitleView == null) {
						setTrackTitle (audioService.getNowPlayingText ());
					}
					int currentPosition = audioService.getPosition ();
					if (currentPosition != -1) {
						seekBar.setProgress (currentPosition);
    					setTimeCurrent (TimeFormatter.format (currentPosition));
					}
					else {
						seekBar.setProgress (0);
    					setTimeCurrent ("0:00");
					}
					int totalTime = audioService.getDuration ();
					if (totalTime != -1) {
    					setTimeTotal (TimeFormatter.format (totalTime));
					}
					else {
    					setTimeTotal ("0:00");
					}
					// Start the Handler that updates the seekbar indicators,
					// if needed.
					if (audioService.isPlaying ()) {
						// The progress updater is posted after one second and only while playing,
						// so a paused track keeps its shown position.
						seekBar.postDelayed (progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress (0);
				}
				// A new listener is attached on each call and replaces any earlier one.
				seekBar.setOnSeekBarChangeListener (new SeekBarListener15(this));
		
	    		// The buttons follow isPlaying, so a paused track shows the play button.
	    		updatePlayPauseButtons (audioService.isPlaying ());
			}
			else {
				seekBar.setEnabled (false);
			}
		}
	}

	/**
	 * The intent carries only the file name; the playlist itself goes through the manager's static
	 * current playlist, which must be set before the service starts. The receiver takes no action
	 * on the resulting PLAYLIST_SAVED.
	 */
	final void savePlaylist () {

		Intent managerIntent = new Intent (
			"com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.action.SAVE",
			null,
			this,
			Audio121141_PlaylistManager.class);

		managerIntent.putExtra (
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
			"Audio121141_playlist.json");
		Audio121141_PlaylistManager.setCurrentPlaylist (playlist);
		startService (managerIntent);
	}

	/**
	 * Start blinking the current time.
	 */
	void startBlinking () {
		if (controlsFader != null) {
			controlsFader.start ();
		}
	}

	@Override
	protected void onActivityResult (
			int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed () {
		
		InterstitialAdManager.onActivityBackPressed (this);
		super.onBackPressed ();
	}

	/**
	 * Handle clicks on the graphical buttons.
	 */
	@Override
	public void onClick (View v) {
		if (v != null) {
			int id = v.getId ();
			if (id == R.id.play) {
				// Play gives this playlist to the service and starts it at the playlist's current
				// index, or at 0 when there is no playlist; without a bound service the tap does
				// nothing.
				if (audioService != null) {
					audioService.setPlaylist (playlist);
					audioService.refresh ();
					final Intent audioIntent = new Intent (
						audioService.getPlayAction (),
						null,
						this,
						audioService.getClass ());
					int startIndex = playlist != null ? playlist.getCurrentIndex () : 0;
					audioIntent.putExtra (
						"com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
						startIndex);
					audioIntent.putExtra (
						"com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
						0);
					startService (audioIntent);
				}
			}
			else if (id == R.id.pause) {
				// Pause and stop act on whatever the service is playing, even another playlist.
				if (audioService != null) {
					final Intent serviceIntent = new Intent (
						audioService.getPauseAction (),
						null,
						this,
						audioService.getClass ());
					startService (serviceIntent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent serviceIntent = new Intent (
						audioService.getStopAction (),
						null,
						this,
						audioService.getClass ());
					startService (serviceIntent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this playlist, the service changes the track; otherwise
				// only this playlist's current index moves and the rows are redrawn, with nothing
				// played.
				if (isPlayingPlaylist ()) {
					final Intent serviceIntent = new Intent (
						audioService.getPrevAction (),
						null,
						this,
						audioService.getClass ());
					startService (serviceIntent);
				}
				else {
					if (playlist != null) {
						playlist.previous ();
						// The list adapter shows the current position of the
						// playlist, so it must be refreshed.
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter ();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged ();
						}
					}
					else {
						Toast.makeText (
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show ();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist ()) {
					final Intent serviceIntent = new Intent (
						audioService.getNextAction (),
						null,
						this,
						audioService.getClass ());
					startService (serviceIntent);
				}
				else {
					if (playlist != null) {
						playlist.advance (AdvanceReason.MANUAL);
						// The list adapter shows the current position of the
						// playlist, so it must be refreshed.
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter ();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged ();
						}
					}
					else {
						Toast.makeText (
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show ();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				PlayOrder currentShuffleMode = getShuffleMode ();
				// Any mode other than SEQUENTIAL counts as on, so the next tap turns shuffle off.
				if (currentShuffleMode == PlayOrder.SEQUENTIAL) 
				{
					setShuffleMode (
						PlayOrder.SHUFFLE,
						getString (R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode (
						PlayOrder.SEQUENTIAL,
						getString (R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode ();
				// Each tap moves the repeat mode one step along the cycle OFF, ONE_TRACK,
				// ALL_TRACKS.
				switch (repeatMode) {
				case OFF:
				{
					setRepeatMode (
						RepeatMode.ONE_TRACK,
						getString (R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK:
				{
					setRepeatMode (
						RepeatMode.ALL_TRACKS,
						getString (R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS:
				{
					setRepeatMode (
						RepeatMode.OFF,
						getString (R.string.repeat_is_off));
					break;
				}
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected (android.view.MenuItem item) {
		boolean handled = false;
		// Menu items carry the list position as item id and the action as group id, as set in
		// onCreateContextMenu; listOffset turns the position into a playlist index.
		int index = item.getItemId ();
		if (index != -1) {
			// Add the list offset to get the playlist index.
			index += listOffset;
			// Each recognised group reports the item as handled even when its flag or a missing
			// playlist stops the action; other groups go to the superclass.
			switch (item.getGroupId ()) {
			case 1: // ringtone
			{
				if (ringtoneEnabled) {
					setSoundFromItem (
						index,
						RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			}
			case 2: // notification
			{
				if (notificationEnabled) {
					setSoundFromItem (
						index,
						RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			}
			case 3: // alarm
			{
				if (alarmEnabled) {
					setSoundFromItem (
						index,
						RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			}
			case 4: // share
			{
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem (index);
						if (selectedItem != null) {
							String shareText = buildTrackLabel (selectedItem);
							// An item with no usable label is shared as listening to the app.
							if (shareText.length () == 0) {
								shareText = getString (
									R.string.listening_to,
									ActionBarHelper.getAppName (
										this,
										playerType));
							}
							shareIntent = new Intent (android.content.Intent.ACTION_SEND);
							shareIntent.setType ("text/plain");
							shareIntent.putExtra (Intent.EXTRA_TEXT, shareText);
		
						}
						else {
							Toast toast = Toast.makeText (
								this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG);
							toast.show ();
						}
					}
					else {
						Toast toast = Toast.makeText (
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG);
						toast.show ();
					}
					if (shareIntent != null) {
						startActivity (shareIntent);
					}
				}
				handled = true;
				break;
			}
			case 6: // track info
			{
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem (index);
					if (selectedItem != null) {
						selectedItem.getStreamType ().isLive ();
						trackInfoItem = selectedItem;
						// Showing the progress dialog makes onPrepareDialog start fetching details
						// for trackInfoItem.
						showDialog (DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
				handled = true;
				break;
			}
			case 11: // start caching with play
			{
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem (index);
					// Only cacheable items that are not live streams are downloaded. A bound cache
					// service is called directly; otherwise the cache service is started with a
					// DOWNLOAD intent. This group passes true as the last startDownload argument
					// and as AUTOPLAY, and group 12 below passes false.
					if (selectedItem != null && selectedItem.isCacheable () &&
							!selectedItem.getStreamType ().isLive ()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload (
								selectedItem.getUri (),
								false,
								true);
						}
						else {
							// Start the cache service directly. This will
							// start the download.
							Intent cacheIntent = new Intent (
								"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext (),
								AudioCacheService.class);
							cacheIntent.putExtra (
								"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
								selectedItem.getUri ());
							cacheIntent.putExtra (
								"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY",
								true);
							startService (cacheIntent);
						}
					}
				}
				handled = true;
				break;
			}
			case 12: // start caching without play
			{
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem (index);
					if (selectedItem != null && selectedItem.isCacheable () &&
							!selectedItem.getStreamType ().isLive ()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload (
								selectedItem.getUri (),
								false,
								false);
						}
						else {
							// Start the cache service directly. This will
							// start the download.
							Intent cacheIntent = new Intent (
								"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext (),
								AudioCacheService.class);
							cacheIntent.putExtra (
								"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
								selectedItem.getUri ());
							cacheIntent.putExtra (
								"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY",
								false);
							startService (cacheIntent);
						}
					}
				}
				handled = true;
				break;
			}
			case 13: // cancel caching
			{
				// Cancelling needs a bound cache service; without one the request is dropped.
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem (index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload (
							selectedItem.getUri ());
					}
				}
				handled = true;
				break;
			}
			case 14: // play from context menu
			{
				playTrack (index);
				handled = true;
				break;
			}
			case 15: // stream from context menu
			{
				playTrack (index);
				handled = true;
				break;
			}
			case 16: // pause
			case 17: // stop
			case 18: // reset
			{
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist ();
					boolean playingThis = playlist.isSamePlaylist (servicePlaylist);
					// The service is told to pause, stop or reset only when the selected row is
					// the current track of the playlist it is playing. For any other row, only
					// reset does something, and it clears the cached length.
					boolean current = playingThis && playlist.isCurrentIndex (index);
					if (current) {
						audioService.refresh ();
						audioService.setAutoPlay (false);
						switch (item.getGroupId ()) {
						case 16: // pause
						{
							final Intent serviceIntent = new Intent (
								audioService.getPauseAction (),
								null,
								this,
								audioService.getClass ());
							startService (serviceIntent);
							break;
						}
						case 17: // stop
						{
							final Intent serviceIntent = new Intent (
								audioService.getStopAction (),
								null,
								this,
								audioService.getClass ());
							startService (serviceIntent);
							break;
						}
						case 18: // reset
						{
							// Go back to the start of this track and reset its
							// cached length.
							audioService.seekTo (0);
							if (audioCacheService != null) {
								audioCacheService.setLength (
									playlist.getItemUri (index),
									0);
							}
							BaseAdapter adapter = (BaseAdapter) getListAdapter ();
							if (adapter != null) {
								adapter.notifyDataSetChanged ();
							}
							break;
						}
						}
					}
					else if (item.getGroupId () == 18 && // reset
							audioCacheService != null) {
						audioCacheService.setLength (playlist.getItemUri (index), 0);
						BaseAdapter adapter = (BaseAdapter) getListAdapter ();
						if (adapter != null) {
							adapter.notifyDataSetChanged ();
						}
					}
				}
				handled = true;
				break;
			}
			case 19: // delete
			{
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem (index);
					if (selectedItem != null) {
						// Deletion uses the bound cache service when there is one, else a DELETE
						// intent that starts it.
						if (audioCacheService != null) {
							audioCacheService.deleteItem (selectedItem.getUri ());
						}
						else {
							final Intent deleteIntent = new Intent (
								"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
								null,
								getApplicationContext (),
								AudioCacheService.class);
							deleteIntent.putExtra (
								"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
								selectedItem.getUri ());
							startService (deleteIntent);
						}
					}
				}
				handled = true;
				break;
			}
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected (item);
		}

		return handled;
	}

	/**
	 * Called when the activity is first created. This is where you should do
	 * all normal static set up, such as create views, bind data to lists, etc.
	 * This method will always be followed by onStart.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		// The content view and the inflated controls must exist before buttons are looked up and
		// wired, and the saved state is read before deciding how to get the playlist.
		super.onCreate (savedInstanceState);
		setContentView (R.layout.audio_list);

		ViewStub controls = (ViewStub) findViewById (R.id.music_controls);
		if (controls != null) {
	        // The controls layout replaces the stub; if inflation gives nothing, the stub is
	        // hidden.
	        controls.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated root keeps the id given in its layout.
			controls.setInflatedId (View.NO_ID);
			View inflated = controls.inflate ();
			if (inflated == null) {
				controls.setVisibility (View.GONE);
			}
			else {
	    		TextView trackTitle = (TextView) inflated.findViewById (R.id.track_title);
	    		if (trackTitle != null) {
	    			// Override the styling.
	    			try {
	    				trackTitle.setTextColor (Color.parseColor ("#bebebe"));
	    			}
	    			catch (IllegalArgumentException iae) {
	    				// Ignore. Just use the style to set the color.
					}
	    		}
			}
		}

		// Wire up buttons and indicators so they can be clicked.
		if (playButton == null) {
			// Buttons are also cached in fields here so updatePlayPauseButtons can toggle them.
			playButton = (ImageButton) findViewById (R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener (this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById (R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener (this);
		}

		ImageButton prev = (ImageButton) findViewById (R.id.prev);
		if (prev != null) {
			prev.setOnClickListener (this);
		}

		ImageButton next = (ImageButton) findViewById (R.id.next);
		if (next != null) {
			next.setOnClickListener (this);
		}

		View shuffle = findViewById (R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener (this);
		}

		View repeat = findViewById (R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener (this);
		}

    	// playerType is resolved from the theme here, before the action bar is styled with it.
    	if (playerType == -1) {
    		playerType = ActionBarHelper.getThemeId (this);
    	}
		ActionBar actionBar = getSupportActionBar ();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar (
				actionBar,
				false,
				actionBarHelper.shouldUseHomeAsUp (this, "list"));
			ActionBarHelper.applyTheme (this, actionBar, playerType);
		}

		ListView list = getListView ();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu (list);
		
		backgroundImage = (ImageView) findViewById (R.id.background_image);
	    if (backgroundImage != null) {
			ImageLoader.load (
				backgroundImage,
				getResources (),
				R.drawable.audio121141_background_image);
		}
	    
	    View frosting =findViewById (R.id.background_frosting);
	    if (frosting != null)  {
			frosting.setBackgroundColor(0x7F333333);
	    }

	    boolean gettingOrShowingTrackInfo;
	    
	    if (savedInstanceState != null) {
	    	// A saved trackInfoItem means a detail fetch was in progress; that or an open dialog
	    	// counts as getting or showing track info, which sets the playlist max age below.
	    	boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean (
				"ShowingTrackInfo");
	    	trackInfoHtml = savedInstanceState.getString ("LastBad7Html");
	    	trackInfoItem = (AudioItem) savedInstanceState.getParcelable ("GettingTrackInfo");
	    	gettingOrShowingTrackInfo = trackInfoItem != null ? true : wasShowingTrackInfo;
	    	trackInfoTitle = savedInstanceState.getString ("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString ("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString ("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString ("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString ("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString ("TrackInfoDescription");
	    	trackInfoScrollY = savedInstanceState.getInt ("TrackInfoScrollY", 0);
	    	statusText = savedInstanceState.getString ("StatusText");
	    	if (statusText != null) {
	    		// The controls are inflated by now, so setTrackTitle finds the view when it puts
	    		// back the last title.
	    		setTrackTitle (statusText);
	    	}
	    	startProgressWhenReady = savedInstanceState.getBoolean (
	    		"StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean (
	    		"NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean ("PlaylistIsExpandable");
	    }
	    else {
	    	gettingOrShowingTrackInfo = false;
	    }

		// Set a flag to get the state of the list when it is ready.
	    pendingListRestore = false;

		// This activity recreated itself, perhaps from a configuration change.
		if (Audio121141_PlaylistManager.isLoadingOrExpanding (this)) {
	    	// Already loading or expanding, do not set these values yet. They
	    	// will be read when the manager broadcasts the new playlist.
			if (savedInstanceState == null) {
				// On a fresh start these are computed now; after recreation they come from the
				// bundle read above.
				needRefreshAction = playlistExpandable =
					Playlist.isExpandable (
						this,
						R.array.Audio121141_track_types,
						R.array.Audio121141_track_files);
			}
			// An expansion in progress shows the spinner, which onCreateOptionsMenu replays if the
			// menu does not exist yet.
			if (Audio121141_PlaylistManager.isExpanding (this)) {
				showRefreshProgress ();
			}
		}
		else {
			playlistExpandable = Playlist.isExpandable (
				this,
				R.array.Audio121141_track_types,
				R.array.Audio121141_track_files);
			// needRefreshAction keeps the refresh item in the options menu, and choosing that item
			// calls expandPlaylist.
			if (playlistExpandable) {
				needRefreshAction = true;
				// Accept a saved playlist up to one day old, unless track info
				// is being shown.
				loadPlaylist (
					(!showingTrackInfo && !gettingOrShowingTrackInfo) ?
						86400000L :
						0L);
			}
			else {
				// A non-expandable playlist is built at once from the four resource arrays and the
				// saved modes, and shown without the manager.
				playlist =
					new PlaylistExpander (this).setId ("Audio121141/playlist_578173_608504_121141").fromResources (this, R.array.Audio121141_track_files, R.array.Audio121141_track_titles, R.array.Audio121141_track_descriptions, R.array.Audio121141_track_types).setSource (PlaylistSource.AUTOMATIC).setPlayOrder (getShuffleMode ()).setRepeatMode (getRepeatMode ()).setOwner (getClass ().getName ()).build ();
				refreshList (list);
			}
		}

		// This lets the hardware volume buttons change the media volume.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		InterstitialAdManager.showBanner (this, (LinearLayout) findViewById (R.id.contentLayout));
		ScreenHelper.apply (this);

		Display display = ((WindowManager) getSystemService (Context.WINDOW_SERVICE)).getDefaultDisplay ();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu (
			ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu (menu, v, menuInfo);

		// The cast relies on the menu coming from the ListView registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Nothing is added for a position outside the playlist. Each entry uses the list position
		// as its item id and the action as its group, which onContextItemSelected decodes.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex (index)) {
			AudioItem item = playlist.getItem (index);
			if (item != null) {
				menu.setHeaderTitle (item.getTitle ());
				menu.add (
					6,
					info.position,
					0,
					R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle (R.string.audio_context_menu_title);
			}

			// The ringtone entry needs telephony as well as its flag; setSoundFromItem checks
			// telephony again.
			if (ringtoneEnabled && hasTelephony ()) {
				menu.add (
					1, // ringtone
					info.position,
					0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add (
					2, // notification
					info.position,
					0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add (
					3, // alarm
					info.position,
					0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add (
					4, // share
					info.position,
					0,
					R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Used to show dialogs.
	 */
	@Override
	protected Dialog onCreateDialog (int id) {
		// DIALOG_LOADING_ID gives the about dialog, DIALOG_TRACK_INFO_ID the details dialog and
		// DIALOG_GETTING_TRACK_INFO_ID the progress dialog shown while details are fetched; other
		// ids go to the superclass.
		Dialog dialog;
	    switch (id) {
	    case DIALOG_LOADING_ID:
	    {
	    	dialog = DialogFactory.createAboutDialog (this);
	        break;
	    }
	    case DIALOG_TRACK_INFO_ID:
	    {
			LayoutInflater factory = LayoutInflater.from (this);
			final int dialogLayout = R.layout.audio_track_info;
			// The inflated view is kept so that onPrepareDialog can fill it each time the dialog
			// is shown and onSaveInstanceState can read its scroll position.
			trackInfoView = factory.inflate (
				dialogLayout,
				null);

			AlertDialog.Builder builder = new AlertDialog.Builder (
				this);
			builder.setTitle (R.string.track_info_dialog_title);
			builder.setView (trackInfoView);
				builder.setPositiveButton (android.R.string.ok, new ResetFlagClickListener (this));
			builder.setOnCancelListener (new ResetFlagCancelListener (this));
			dialog = builder.create ();
			break;
	    }
	    case DIALOG_GETTING_TRACK_INFO_ID:
	    {
	    	// Create and fill out the progress dialog.
			ProgressDialog progressDialog = new ProgressDialog (this);
			dialog = progressDialog;
			progressDialog.setMessage (getString (R.string.getting_track_info));
			progressDialog.setIndeterminate (true);
			progressDialog.setOnCancelListener (new CancelLoadListener3 (this));
			break;
	    }
	    default:
	    {
	    	dialog = super.onCreateDialog (id);
	    	break;
	    }
	    }
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
        // Create the menu from the XML resource.
    	MenuInflater inflater = getSupportMenuInflater ();
        inflater.inflate (
        	R.menu.audio_list_options_menu,
        	menu);

        // The share intent is built when the menu is created, and setTrackTitle renews it.
        if (shareMenuEnabled) {
			MenuItem item = menu.findItem (R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider ();
				// Kept so setTrackTitle can renew the share intent whenever the title changes.
				shareActionProvider = actionProvider;
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName ("share_history.xml");
					actionProvider.setShareIntent (buildShareIntent ());
				}
			}
        }
        else {
        	menu.removeItem (R.id.share);
        }

        inflater.inflate (
        	R.menu.default_options_menu,
        	menu);

    	if (needRefreshAction) {
			// Note that we must set this member each time through to the onCreateOptionsMenu method.
			refreshMenuItem = menu.findItem (R.id.refresh);
			// A spinner requested before the menu existed is started now.
			if (startProgressWhenReady) {
				showRefreshProgress ();
			}
    	}
    	else {
    		// Null the reference to the last refreshMenuItem, if any, because we
    		// don't want to use it any more.
    		refreshMenuItem = null;
    		
    		// Now remove the refreshMenuItem if it is there.
    		menu.removeItem (R.id.refresh);
    	}
        return super.onCreateOptionsMenu (menu);
	}

	@Override
	protected void onDestroy () {

		InterstitialAdManager.onActivityDestroyed (this);
		super.onDestroy ();
		AudioService origAudioService = audioService;
		
		// The running details task is cancelled with interruption, and the service reference is
		// dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel (true);
			trackInfoTask = null;
		}
		trackInfoItem = null;


		audioService = null;


		// The background image is released from the view when the activity is destroyed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable (null);
			backgroundImage.setBackgroundDrawable (null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick (
			ListView list,
			View v,
			int position,
			long id) {
		// Position plus listOffset gives the playlist index; a negative result is ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack (index);
		}
		super.onListItemClick (list, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean handled = true;
		switch (item.getItemId ()) {
    	case R.id.stop:
    	{
    		if (audioService != null) {
    			final Intent serviceIntent = new Intent (
    				audioService.getStopAction (),
    				null,
    				this,
    				audioService.getClass ());
    			startService (serviceIntent);
    		}
    		handled = true;
    		break;
    	}
		case R.id.refresh:
			// The list position is saved first, because refreshList restores it from the
			// preferences when the expanded playlist arrives.
			saveListPosition ();
			expandPlaylist ();
			handled = true;
			break;
		case R.id.share:
			Intent intent = buildShareIntent ();
			startActivity (intent);
			handled = true;
			break;
		case R.id.shuffle_mode_on: // Sub.
			// Shuffle items report unhandled, so ActionBarHelper and the superclass still see the
			// item after the mode is set.
			setShuffleMode (PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off: // Sub.
			setShuffleMode (PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat modes change only when a playlist exists; otherwise the item is passed on.
			if (playlist != null) {
				setRepeatMode (RepeatMode.OFF, null);
				handled = true;
			}
			else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode (RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode (RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
			}
			Toast.makeText (
				this,
				R.string.no_current_track,
				Toast.LENGTH_LONG).show ();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
        // Items left unhandled go to ActionBarHelper, then to the superclass.
        if (!handled) {
        	handled = ActionBarHelper.handleMenuItem (this, item);
        	if (!handled) {
        		handled = super.onOptionsItemSelected (item);
        	}
        }
        return handled;
	}

	@Override
	protected void onPause () {
		InterstitialAdManager.onActivityPaused (this);
		super.onPause ();
		// Saving the scroll position here lets refreshList restore it after a reload or expansion.
		saveListPosition ();
		configRetained = false;
	}

	/**
	 * Fills in the track info dialog, or starts getting the track info for the
	 * progress dialog.
	 */
	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		super.onPrepareDialog (id, dialog);
		if (id == DIALOG_TRACK_INFO_ID) {
			// Each optional section (heading, separator line and text) is shown only when its text
			// is non-empty; the title instead falls back to track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById (
					R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length () > 0) {
						titleView.setText (trackInfoTitle);
					}
					else {
						titleView.setText (getString (R.string.track_has_no_title));
					}
				}
				View artistTitle = trackInfoView.findViewById (
					R.id.artist_heading);
				View artistLine = trackInfoView.findViewById (
					R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById (
					R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length () > 0) {
					if (artistTitle != null) {
						artistTitle.setVisibility (View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility (View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText (trackInfoArtist);
						artistTextView.setVisibility (View.VISIBLE);
					}
				}
				else {
					if (artistTitle != null) {
						artistTitle.setVisibility (View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility (View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility (View.GONE);
					}
				}
				View albumTitle = trackInfoView.findViewById (
					R.id.album_heading);
				View albumLine = trackInfoView.findViewById (
					R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById (
					R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length () > 0) {
					if (albumTitle != null) {
						albumTitle.setVisibility (View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility (View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText (trackInfoAlbum);
						albumTextView.setVisibility (View.VISIBLE);
					}
				}
				else {
					if (albumTitle != null) {
						albumTitle.setVisibility (View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility (View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility (View.GONE);
					}
				}
				View yearTitle = trackInfoView.findViewById (
					R.id.year_heading);
				View yearLine = trackInfoView.findViewById (
					R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById (
					R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length () > 0) {
					if (yearTitle != null) {
						yearTitle.setVisibility (View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility (View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText (trackInfoYear);
						yearTextView.setVisibility (View.VISIBLE);
					}
				}
				else {
					if (yearTitle != null) {
						yearTitle.setVisibility (View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility (View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility (View.GONE);
					}
				}
				View shoutcastTitle = trackInfoView.findViewById (
					R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById (
					R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById (
					R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length () > 0) {
					if (shoutcastTitle != null) {
						shoutcastTitle.setVisibility (View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility (View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText (trackInfoShoutcast);
						shoutcastTextView.setVisibility (View.VISIBLE);
					}
				}
				else {
					if (shoutcastTitle != null) {
						shoutcastTitle.setVisibility (View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility (View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility (View.GONE);
					}
				}
				View descriptionTitle = trackInfoView.findViewById (
					R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById (
					R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById (
					R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length () > 0) {
					if (descriptionTitle != null) {
						descriptionTitle.setVisibility (View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility (View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText (trackInfoDescription);
						descriptionTextView.setVisibility (View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById (
							R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after this call, once the ScrollView holds the new
							// text.
							scrollView.post (new ScrollToLineOnTaskRunnable(
								this,
								scrollView));
						}
					}
				}
				else {
					if (descriptionTitle != null) {
						descriptionTitle.setVisibility (View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility (View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility (View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams fetch metadata only when hasChanged reports a new URI; otherwise
				// the dialog is shown at once with the empty metadata.
				if (item.getStreamType ().isLive ()) {
					String baseUri = item.getUri ();
					if (hasChanged (baseUri)) {
						trackInfoItem = item;
						PlaybackErrorListener2 trackInfoMetadataCallback =
							new PlaybackErrorListener2(this, item);
						StreamInfoTask trackInfoMetadataFetchTask =
							new StreamInfoTask (
								trackInfoMetadataCallback);
						trackInfoTask = trackInfoMetadataFetchTask;
						// The task is stored before it runs so onDestroy can cancel it.
						trackInfoMetadataFetchTask.execute (new String[] {
							item.getUri ()});
					}
					else {
						showTrackInfo (item, StreamMetadata.empty ());
					}
				}
				else {
					trackInfoItem = item;
					TrackInfoCallbackImpl trackInfoCallback = new TrackInfoCallbackImpl (this, item);
					if (item.isAsset ()) {
						AssetInfoTask task =
							new AssetInfoTask (trackInfoCallback);
						trackInfoTask = task;
						try {
							String fileName = item.getUri ();
							// Asset names are relative to the playlist folder. Example: folder
							// "music" and URI "a.mp3" open "music/a.mp3"; a null or empty folder
							// opens the URI as it is.
							String folder = playlist != null ? playlist.getFolder () : null;
							if (folder != null && !"".equals (folder)) {
								fileName = folder + "/" + fileName;
							}
							task.execute (new AssetFileDescriptor [] {
								getAssets ().openFd (fileName)
							});
						}
						catch (IOException ioe) {
							// If the asset cannot be opened, the fetch state is cleared and
							// ShowTrackInfoRunnable7 is posted for the item instead of running a
							// task.
							ioe.printStackTrace ();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								// Post this to run on the UI thread.
								handler.post (new ShowTrackInfoRunnable7(this, item));
							}
						}
					}
					else {
						// Other non-live items are fetched from their URI by a RemoteInfoTask.
						RemoteInfoTask task =
							new RemoteInfoTask (trackInfoCallback);
						trackInfoTask = task;
						task.execute (new String [] {
								item.getUri ()
							});
					}
				}
			}
			else // trackInfoItem == null
			{
				// The progress dialog was shown with no item to fetch, so an error runnable is
				// posted instead.
				if (handler != null) {
					// Post this to run on the UI thread.
					handler.post (new TrackInfoErrorRunnable11(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
    	MenuItem shuffleMode = menu.findItem (R.id.shuffle_mode);
    	if (shuffleMode != null) {
    		SubMenu subMenu = shuffleMode.getSubMenu ();
    		if (subMenu != null) {
    			// Checks the submenu entries that match the saved modes; any order other than
    			// SEQUENTIAL checks shuffle on, and repeat modes without their own entry check
    			// off.
    			PlayOrder order = getShuffleMode ();
    			MenuItem orderItem = subMenu.findItem (
    				order == PlayOrder.SEQUENTIAL ?
    					R.id.shuffle_mode_off :
    					R.id.shuffle_mode_on);
    			
    			if (orderItem != null) {
    				orderItem.setChecked (true);
    			}
    		}
    	}

    	MenuItem repeatMode = menu.findItem (R.id.repeat_mode);
    	if (repeatMode != null) {
    		SubMenu subMenu = repeatMode.getSubMenu ();
    		if (subMenu != null) {
    			RepeatMode mode = getRepeatMode ();
    			int id;
    			switch (mode) {
    			case OFF:
    			{
    				id = R.id.repeat_mode_off;
    				break;
    			}
    			case ONE_TRACK:
    			{
    				id = R.id.repeat_mode_single;
    				break;
    			}
    			case ALL_TRACKS:
    			{
    				id = R.id.repeat_mode_all;
    				break;
    			}
    			default:
    			{
    				id = R.id.repeat_mode_off;
    				break;
    			}
    			}
    			MenuItem modeItem = subMenu.findItem (id);
    			if (modeItem != null) {
    				modeItem.setChecked (true);
    			}
    		}
    	}
        return super.onPrepareOptionsMenu (menu);
	}

	@Override
	protected void onRestart () {
		super.onRestart ();
		// Only manager-backed playlists are refreshed: an EXPANDED status expands again, SAVED
		// reloads the stored file, and other statuses leave the playlist as it is.
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted ();
			PlaylistStatus status = Audio121141_PlaylistManager.readStatus (this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist ();
			}
			else if (status == PlaylistStatus.SAVED) {
				// Reload the playlist, accepting a file up to one day old.
				loadPlaylist (86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState (savedInstanceState);
		// Only kept here; onResume applies it once and then clears it.
		listState = savedInstanceState.getParcelable ("listState");
	}

	@Override
	protected void onResume () {
		super.onResume ();
		if (listState != null) {
			getListView ().onRestoreInstanceState (listState);
			listState = null;
		}
		InterstitialAdManager.onActivityResumed (this);
	}

	@Override
	public Object onRetainNonConfigurationInstance () {
		// Marks this instance as handed across a configuration change; onPause sets it back to
		// false.
		configRetained = true;
		return super.onRetainNonConfigurationInstance ();
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState (outState);
		
		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		listState = getListView ().onSaveInstanceState ();
		outState.putParcelable ("listState", listState);
		// Present only while a detail fetch is in progress, since showTrackInfo clears
		// trackInfoItem when details arrive.
		if (trackInfoItem != null) {
			outState.putParcelable ("GettingTrackInfo", trackInfoItem);
		}
		outState.putString ("LastBad7Html", trackInfoHtml);
		outState.putBoolean ("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is written only while the dialog is shown.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById (R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY ();
				outState.putInt ("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString ("TrackInfoTitle", trackInfoTitle);
		outState.putString ("TrackInfoAlbum", trackInfoAlbum);
		outState.putString ("TrackInfoArtist", trackInfoArtist);
		outState.putString ("TrackInfoYear", trackInfoYear);
		outState.putString ("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString ("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean (
    		"StartProgressWhenActionReady",
    		startProgressWhenReady);
    	outState.putBoolean (
    		"NeedRefreshAction",
    		needRefreshAction);
    	outState.putBoolean (
    		"PlaylistIsExpandable",
    		playlistExpandable);
    	outState.putString ("StatusText", statusText);
	}

	/**
	 * This saves the current position in the playlist to the preferences.
	 */
	private void saveListPosition () {
		// Saves the first visible row and its top offset. Example: row 5 scrolled up by 30 pixels
		// stores listIndex 5 and listTop -30, which refreshList passes to setSelectionFromTop.
		// These go to the activity's own preferences, a different file from the one that holds the
		// modes.
		int listIndex = getListView ().getFirstVisiblePosition ();
		int top;
		View listItemView = getListView ().getChildAt (0);
		if (listItemView == null) {
			top = 0;
		}
		else {
			top = listItemView.getTop ();
		}
		SharedPreferences settings = getPreferences (MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit ();
			if (editor != null) {
				editor.putInt ("listIndex", listIndex);
				editor.putInt ("listTop", top);
				if (playlist != null) {
					editor.putString (
						"playerState",
						playlist.getPlayerState ().name ());
					editor.putInt (
						"currentTrack",
						playlist.getCurrentIndex ());
				}
				editor.commit ();
			}
		}
	}

	@Override
	protected void onStart () {
		
		super.onStart ();
		InterstitialAdManager.onActivityStarted (this);
		ActionBarHelper.updateTheme (getSupportActionBar (), playerType);

		streamType = PodcastPreferences.getStreamType (this);
		// Binding happens only when the service is neither bound nor already requested, so a bind
		// started by playTrack is not repeated; onStop unbinds and resets both flags.
		if (!serviceBound && !bindRequested) {
			// Start the AudioService.
			bindRequested = true;
					Intent bindIntent = new Intent ("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
					bindIntent.putExtra ("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					bindService (bindIntent, serviceConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// Each receiver is created and registered only when null, so once per start.
			IntentFilter filter = new IntentFilter ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory (Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121141$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver (audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter (
				"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction (
				"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory (Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio121141$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver (setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter (
				"com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.ERROR");
			filter.addCategory (Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio121141$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver (playlistManagerReceiver, filter);
			}
		}

		// Update the seekBar if the service is already connected.
		updateSeekBar ();
	}

	@Override
	protected void onStop () {
		super.onStop ();

		// An expandable playlist is saved unless the manager is already saving or expanding; a
		// playlist built from resources is not saved.
		if (playlistExpandable && !Audio121141_PlaylistManager.isSavingOrExpanding (this)) {
			savePlaylist ();
		}
		
		if (saveTask != null) {
			saveTask.cancel (true);
			saveTask = null;
		}

		// bindRequested is set just before each bindService call here, so checking it releases a
		// bind even while serviceBound is still false.
		if (serviceBound || bindRequested) {
			// Detach our existing connection. Note that the audio service will
			// continue running in the background.
			unbindService (serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Broadcasts sent while the activity is stopped are not delivered to it; updateSeekBar in
		// onStart brings the controls back in step.
		if (audioServiceReceiver != null) {
			unregisterReceiver (audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver (setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver (playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear references to old views so they can be garbage collected.
		trackTitleView = null;
		seekBar = null;

		// Also drops any pending spinner request; onRestart's expandPlaylist shows the spinner
		// again when it runs.
		hideRefreshProgress ();
		InterstitialAdManager.onActivityStopped (this);
	}

	
	@Override
	protected void onUserLeaveHint () {
		AudioService currentService = audioService;
	}

	/**
	 * Used by onCreateDialog to build the about dialog.
	 */
	private static final int DIALOG_LOADING_ID = 0;

    /**
     * The dialog that shows details about a track.
     */
	private static final int DIALOG_TRACK_INFO_ID = 2;

    /**
     * The progress dialog shown while details about a track are fetched.
     */
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

	/**
	 * The AsyncTask used to get details about a track.
	 */
	TrackInfoTask3 trackInfoTask;

	/**
	 * The item whose track info is being fetched.
	 */
	AudioItem trackInfoItem;

	/**
	 * Compared with stream URIs to decide whether the stream metadata must be
	 * fetched again.
	 */
	volatile String trackInfoHtml;

	/**
	 * Scroll offset of the track details text, saved while the dialog is shown and restored in
	 * onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * When set, onPrepareDialog fills the track info dialog, the value survives recreation, and
	 * onCreate loads the playlist with a max age of 0 instead of one day.
	 */
	boolean showingTrackInfo;

	private StreamType streamType = StreamType.STREAM;

}
