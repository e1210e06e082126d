/*
 * Shows a playlist as a list with playback controls and drives a bound audio service from it.
 * onCreate either builds the playlist from resource arrays or, when it is expandable, asks
 * Audio121155_PlaylistManager to load the saved copy, and the manager's broadcasts later install
 * the result through the playlist receiver. onStart binds the playback service and registers the
 * three receivers; onStop undoes both and saves an expandable playlist. Buttons, the options menu
 * and a per-row context menu become service intents or cache service calls, and mode choices are
 * stored in shared preferences that getRepeatMode and getShuffleMode read back. Track info is
 * fetched by tasks started from onPrepareDialog and shown in a dialog whose fields survive
 * restarts through the saved instance state.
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
import android.widget.ListAdapter;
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

import java.io.File;
import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * Registered by onCreate as the click listener of play, pause, prev, next and both indicator
 * boxes; onClick tells them apart by view id.
 */
public class Audio121155 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Load, expand and save all pass this name to the playlist manager, so all three work on one
	 * stored file.
	 */
	private static final String PLAYLIST_FILENAME = "Audio121155_playlist.json";

	/**
	 * Context menu group ids: onCreateContextMenu puts the list position in each item's id, and
	 * onContextItemSelected switches on the group id to pick the action.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_CACHE_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_CACHE_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CACHE_CANCEL = 13;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_PLAY_FROM_START = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_CACHE_RESET = 18;
	private static final int CONTEXT_MENU_CACHE_DELETE = 19;

	/**
	 * showDialog ids: onCreateDialog builds DialogFactory.createAboutDialog for 0, the track info
	 * view for 2 and, for 3, the progress dialog whose preparation starts the info task.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS_TRACK_INFO = 3;

	/**
	 * Stays -1 until onCreate asks ActionBarHelper for the theme; the action bar setup, onStart
	 * and buildShareIntent read it.
	 */
	int mThemeId = -1;
	private static boolean sFirstLaunch = true;

	private StreamType mPlayerType = StreamType.STREAM;

	/**
	 * Created on first use by showToast and reused afterwards, so every message goes through the
	 * same toast.
	 */
	private Toast mToast = null;

	/**
	 * Together with mBindRequested this guards binding: onStart binds only when both are false,
	 * playTrackAt binds when not bound, and onStop unbinds when either is true and resets both.
	 */
	boolean mServiceBound = false;
	private boolean mBindRequested = false;
	boolean mCacheBound;

	/**
	 * Each flag gates both the context menu entry that onCreateContextMenu adds and the action run
	 * in onContextItemSelected.
	 */
	private boolean mRingtoneEnabled = true;
	private boolean mNotificationEnabled = true;
	private boolean mAlarmEnabled = true;
	private boolean mShareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action and no provider is kept.
	 */
	private boolean mShowShareAction = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider mShareActionProvider;

	/**
	 * Static, so one helper serves every instance; onCreate asks it whether the action bar shows
	 * home as up for "list".
	 */
	private static HomeUpHelper sThemeHelper = new HomeUpHelper();

	boolean blinkVisible = false;
	/**
	 * Created with the activity, so its runnables run on the thread that built it; it is used to
	 * post the track info steps.
	 */
	private final Handler mHandler = new Handler();

	private int mDisplayRotation = -1;
	/**
	 * Track info dialog content: setTrackInfoFromMetadata fills these fields, onPrepareDialog
	 * shows one section per non-empty field, and onSaveInstanceState and onCreate carry them over
	 * restarts under matching keys.
	 */
	int mTrackInfoScrollY;
	String mTrackInfoTitle;
	String mTrackInfoAlbum;
	String mTrackInfoArtist;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	/**
	 * Last text given to setTrackTitle; the service receiver compares it with the no_track string
	 * to decide whether to blank the title, and onCreate puts a saved value back into the title
	 * view.
	 */
	String mStatusText;
	/**
	 * Item whose info dialog was asked for: set before showDialog(DIALOG_PROGRESS_TRACK_INFO),
	 * read by onPrepareDialog and saved as a parcelable, and a restored value makes onCreate load
	 * with a zero max age.
	 */
	AudioItem mPendingTrackInfoItem;

	/**
	 * Created and registered in onStart only while null, then unregistered and nulled in onStop,
	 * so each is registered at most once between a start and a stop.
	 */
	private Audio121155$AudioServiceReceiver audioServiceReceiver;
	private Audio121155$SetRingtoneReceiver setRingtoneReceiver;
	private Audio121155$PlaylistManagerReceiver playlistManagerReceiver;

	private ImageButton mPauseButton;
	private ImageButton mPlayButton;
	TextView mTimeCurrentView;
	private TextView mTimeTotalView;
	SeekBar mSeekBar;
	private ImageView mBackgroundImage;
	private TextView mTrackTitleView;
	/**
	 * mRefreshMenuItem is set only when mNeedRefreshAction is true; mRefreshInProgress remembers a
	 * progress request made before the menu existed and is saved so a recreated activity can show
	 * it again.
	 */
	private MenuItem mRefreshMenuItem;
	private boolean mRefreshInProgress;
	private boolean mNeedRefreshAction;
	/**
	 * True when the resource arrays describe a playlist that must be expanded; it selects the load
	 * path in onCreate and the save and reload steps in onStop and onRestart.
	 */
	private boolean mPlaylistExpandable;
	private ServiceConnection mPlaybackConnection = new PlayerServiceConnection10(this);
	private ServiceConnection mCacheConnection = new CacheServiceConnection31(this);
	boolean mShowingTrackInfo;
	private boolean mRetainingConfig;
	/**
	 * Added to every list position to form the playlist index, called cindex below.
	 */
	private int mListOffset;
	/**
	 * List scroll state kept from onRestoreInstanceState until onResume applies it and clears it.
	 */
	private Parcelable mListState;

	TrackInfoTask3 mTrackInfoTask;
	AudioService mAudioService;
	AudioCacheService mAudioCacheService;
	private CacheRefreshTask10 mMetadataTask;
	PlaylistLoader mCurrentTrackLoader;
	Playlist mPlaylist;
	/**
	 * When true, the next bindListAdapter that finds a service starts track 0 if the service is
	 * stopped, or paused on another playlist, and then clears the flag.
	 */
	boolean mPendingPlaylistSync;
	/**
	 * Compared with a live item's URI in hasChangedHtml, where an equal value skips the stream
	 * query; it is saved and restored under its own key.
	 */
	volatile String mLastHtml;
	/**
	 * Started by startProgressPolling for the Paused state and stopped by stopProgressPolling; its
	 * runnable is BlinkRunnable20.
	 */
	ProgressTimer mPollingTimer = new ProgressTimer(new BlinkRunnable20(this));
	/**
	 * Posted on the seek bar with a one-second delay by updateSeekBar while the service plays.
	 */
	Runnable mProgressUpdater = new ProgressUpdater9(this);
	private View mTrackInfoView;

	/**
	 * Used by the service receiver to turn a seek position into the current time text.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the "listening to" text for a track. With title "T", no album, artist "B" and year
	 * "Y", the inner text is "T (B, Y)". The URI is appended after a space when the item shares
	 * it. With no title only the URI is used, and with neither the result is an empty string.
	 */
	private String buildNowPlayingText(AudioItem track) {
		String nowPlaying = "";
		if (track != null) {
			final String trackTitle = track.getTitle();
			if ((trackTitle != null) && (trackTitle.length() > 0)) {
				final String albumTitle = track.getAlbum();
				final String artist = track.getArtist();
				final String year = track.getYear();

				boolean hasAlbumTitle =
						(albumTitle != null) && (albumTitle.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				nowPlaying = trackTitle;
				// The parenthesis is added only when at least one of album, artist or year is
				// present.
				if ((hasAlbumTitle) || (hasArtist) || (hasYear)) {
					nowPlaying += " (";
					// With album "A" and artist "B" but no year the inner text is "T (A, B)";
					// without an album the artist, then the year, starts the list.
					if (hasAlbumTitle) {
						nowPlaying += albumTitle;
						if (hasArtist) {
							nowPlaying += ", " + artist;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasArtist) {
						nowPlaying += artist;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				// The URI is appended only in this titled branch; showsUri is not consulted when
				// the title is missing.
				if (track.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += track.getUri();
				}
			} else {
				final String trackUri = track.getUri();
				if ((trackUri != null) && (trackUri.length() > 0)) {
					nowPlaying = track.getUri();
				}
			}
		}

		// Wrapping happens once at the end, so every non-empty result, titled or bare URI, carries
		// the listening_to format.
		nowPlaying = (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";

		return nowPlaying;
	}

	/**
	 * Checks run in order: storage mounted, playlist present, index valid, item not live, then for
	 * the ringtone type a phone check. Each failure shows its own long toast and starts nothing;
	 * on success SetRingtoneService gets the item, the playlist folder and the type.
	 */
	private void setRingtone(int position, int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (mPlaylist != null) {
				AudioItem item = null;
				if (mPlaylist.isValidIndex(position)) {
					item = mPlaylist.getItem(position);
				}
				if (item != null) {
					boolean isRadioStream = item.getStreamType().isLive();
					if (isRadioStream) {
						Toast.makeText(this, getString(
								R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// isNotGsmPhone is true with no TelephonyManager or with any phone type
						// other than PHONE_TYPE_NONE; notification and alarm sounds skip this
						// test.
						boolean isPhone = isNotGsmPhone();
						if ((isPhone) || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							final Intent intent = new Intent(this, SetRingtoneService.class);

							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER",
									mPlaylist.getFolder());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The reply comes back to the playlist receiver as PLAYLIST_LOADED, which installs the
	 * playlist, or PLAYLIST_NOT_LOADED, which falls back to expandPlaylist. maxAgeMillisecs is
	 * passed to the manager unchanged.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		// Load the playlist.
		Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.action.LOAD", null,
				this, Audio121155_PlaylistManager.class);
		i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(i);
	}

	/**
	 * The first call creates the PlaylistAdapter; later calls keep it and swap in the current
	 * mPlaylist, so the list keeps one adapter. A null listView makes the whole method a no-op.
	 */
	private void bindListAdapter(ListView listView) {
		if (listView != null) {
			final ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				final PlaylistAdapter newAdapter =
						new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_audio121155);
				setListAdapter(newAdapter);
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) listAdapter;
				if (adapter != null) {
					adapter.setPlaylist(mPlaylist);
				}
			}

			// The scroll position comes from the activity's private preferences written by
			// saveListPosition: listIndex 12 with listTop -30 puts row 12 thirty pixels above the
			// top edge. It is applied to getListView, not to the parameter.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int listItemIndex = prefs.getInt("listIndex", 0);
				final int listItemTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listItemIndex, listItemTop);
			}

			// Runs once per pending flag: track 0 starts when the service is stopped, or paused on
			// a different playlist, and the flag is cleared in either case.
			if ((mPendingPlaylistSync) && (mPlaylist != null) && (mAudioService != null)) {
				final Playlist playlist = mAudioService.getPlaylist();
				final boolean isCurrentPlaylist = mPlaylist.isSamePlaylist(playlist);
				if ((mAudioService.isStopped()) ||
						((mAudioService.isPaused()) && (!isCurrentPlaylist))) {
					playTrackAt(0);
				}
				mPendingPlaylistSync = false;
			}
		}
	}

	/**
	 * Static bridge so the receivers can rebind the list.
	 */
	static void showPlaylist(Audio121155 activity, ListView listView) {
		activity.bindListAdapter(listView);
	}

	// Fills the track info fields from the item and, if there is any, the stream's metadata.
	static void setTrackInfoFromMetadata(Audio121155 activity, AudioItem item,
			StreamMetadata metadata) {
		// The empty check compares by reference with what StreamMetadata.empty() returns, so only
		// that instance counts as no metadata here.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			final String lineSeparator = System.getProperty("line.separator");
			// A song title goes after two line separators, so item title "R" with song "S" gives
			// "R", a blank line, then "S".
			if (metadata.getSongTitle().length() > 0) {
				activity.mTrackInfoTitle = item.getTitle() + lineSeparator + lineSeparator +
						metadata.getSongTitle();
			} else {
				activity.mTrackInfoTitle = item.getTitle();
			}
			// Status 0 reads offline and any other value online; the lines after it give current
			// and unique listeners, peak listeners, maximum listeners and the bitrate, one per
			// line.
			activity.mTrackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			activity.mTrackInfoTitle = item.getTitle();
			activity.mTrackInfoShoutcast = "";
		}
		// Artist, album and year are blanked in both branches, so onPrepareDialog hides those
		// sections for info set this way.
		activity.mTrackInfoArtist = "";
		activity.mTrackInfoAlbum = "";
		activity.mTrackInfoYear = "";
		activity.mTrackInfoDescription = item.getDescription();
	}

	/**
	 * The task and pending item are cleared first, so onSaveInstanceState no longer saves the item
	 * and a restart is not treated as a fetch in progress; PlaylistTrackRunnable then runs later
	 * on mHandler's thread.
	 */
	private void startTrackInfoLoad(AudioItem playlistItem, StreamMetadata metadata) {
		mTrackInfoTask = null;
		mPendingTrackInfoItem = null;
		if (mHandler != null) {
			mHandler.post(new PlaylistTrackRunnable(this, playlistItem, metadata));
		}
	}

	/**
	 * Only SHUFFLE shows the on icon; every other order, the default branch included, shows the
	 * off icon.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (order) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * mPlaylist is reordered first so that the service playlist can be compared with the new order
	 * below.
	 */
	private void setShuffleMode(PlayOrder order, String toastMessage) {
		if (mPlaylist != null) {
			mPlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				mPlaylist.shuffle();
			}
		}

		Playlist playlist = null;
		if (mAudioService != null) {
			playlist = mAudioService.getPlaylist();
		}
		// If hasSameOrder reports that the service playlist already matches mPlaylist it is not
		// shuffled again, which keeps both in one order; otherwise it gets a shuffle of its own.
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				final boolean arePlaylistsEqual =
						(mPlaylist != null) ? playlist.hasSameOrder(mPlaylist) : false;
				if (!arePlaylistsEqual) {
					playlist.shuffle();
				}
			}
		}

		updateShuffleIndicator(order);

		// Stored by name in the shared AudioActivity preferences, where getShuffleMode reads it
		// back; commit writes before returning.
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", order.name());
				prefsEditor.commit();
			}
		}

		// Menu paths pass null and get no toast, while the indicator box passes a message.
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * The mode goes to the service and to mPlaylist independently, either of which may be missing;
	 * then the indicator, the REPEAT_MODE preference and an optional toast follow as in
	 * setShuffleMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (mAudioService != null) {
			mAudioService.setRepeatMode(mode);
		}
		if (mPlaylist != null) {
			mPlaylist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * isPlaying counts only while isPlaybackActive holds, so a service busy with another playlist
	 * leaves the play button showing. When both views exist exactly one of play and pause is
	 * visible; the views are looked up lazily.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = (isPlaying && isPlaybackActive());
		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			if (isPlaying) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		}

		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			if (isPlaying) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns a constant; every caller here ignores the result.
	 */
	static boolean shouldRefreshSeekBar() {
		return true;
	}

	/**
	 * True only with a bound cache service and a non-empty URI whose cache path exists on disk;
	 * the checks short-circuit in that order.
	 */
	static boolean isCachedFileAvailable(Audio121155 activity, String uri) {
		return (activity.mAudioCacheService != null) && (uri != null) && (uri.length() > 0) &&
				new File(activity.mAudioCacheService.getPath(uri)).exists();
	}

	/**
	 * A null newHtml never counts as a change; a non-null value counts when mLastHtml is null or
	 * different.
	 */
	private boolean hasChangedHtml(String newHtml) {
		final boolean result = ((newHtml != null) && (!newHtml.equals(mLastHtml)));
		return result;
	}

	/**
	 * The playlist index is set before the track is read through the list adapter, so the adapter
	 * must already be bound, since getListAdapter() is dereferenced. Without a service only the
	 * index moves.
	 */
	private void playTrackAt(int position) {
		if (mPlaylist != null) {
			mPlaylist.setCurrentIndex(position);
		}
		final AudioItem track = (AudioItem) getListAdapter().getItem(position);
		if (track != null) {
			if (mAudioService != null) {
				mAudioService.setPlaylist(mPlaylist);
				mAudioService.refresh();
				// The service gets this playlist before the play intent, which carries the chosen
				// index in TRACK_INDEX.
				mAudioService.setAutoPlay(false);
				final Intent i = new Intent(mAudioService.getPlayAction(), null, this,
						mAudioService.getClass());
				i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
				startService(i);
				// Nulling the cached title view makes the next updateSeekBar look the view up
				// again and call setTrackTitle with the service's now-playing text.
				mTrackTitleView = null;
				// When not bound it binds now and marks the request so onStart does not bind a
				// second time; when bound it refreshes the seek bar at once.
				if (!mServiceBound) {
					mBindRequested = true;
					bindService(i, mPlaybackConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	static void loadTrackInfo(Audio121155 activity, AudioItem item, StreamMetadata metadata) {
		activity.startTrackInfoLoad(item, metadata);
	}

	// Hands the loaded playlist to the audio service, keeping the service's current track selected.
	static void syncServicePlaylist(Audio121155 activity, Playlist playlist) {
		if ((activity.mAudioService != null) && (playlist != null)) {
			final Playlist servicePlaylist = activity.mAudioService.getPlaylist();
			if (servicePlaylist != null) {
				// A service playlist that is neither this activity's playlist nor the same
				// playlist as the new one is left alone, and the method returns without handing
				// anything over.
				if (!servicePlaylist.equals(activity.mPlaylist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// The selection is recovered when the service index is -1 or points at another
					// item than the one playing: the playing item is looked up in the new list
					// first as an item, then by URI, so an item at index 3 of the old copy found
					// at 5 in the new one makes 5 current.
					int selectedIndex = servicePlaylist.getCurrentIndex();
					if ((selectedIndex == -1) ||
							(!AudioItem.isSameItem(servicePlaylist.getItem(selectedIndex),
									activity.mAudioService.getCurrentItem()))) {
						final AudioItem item = activity.mAudioService.getCurrentItem();
						if (item != null) {
							selectedIndex = playlist.indexOf(item);
							if (selectedIndex == -1) {
								selectedIndex = playlist.indexOfUri(item.getUri());
							}
						} else {
							selectedIndex = -1;
						}
					}
					// An index of -1 or out of range keeps the new playlist's own selection.
					if (playlist.isValidIndex(selectedIndex)) {
						playlist.setCurrentIndex(selectedIndex);
					}
				}
				// The new playlist takes the service's player state whenever the service already
				// had a playlist.
				playlist.setPlayerState(activity.mAudioService.getState());
			}
			activity.mAudioService.setPlaylist(playlist);
			activity.mAudioService.refresh();
		}
	}

	static void setPlayPauseButtons(Audio121155 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String messageText) {
		if ((messageText != null) && (messageText.length() > 0)) {
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (mToast != null) {
				mToast.setText(messageText);
				mToast.show();
			}
		}
	}

	static boolean shouldTracePosition() {
		return false;
	}

	static boolean isHtmlChanged(Audio121155 activity, String newHtml) {
		return activity.hasChangedHtml(newHtml);
	}

	/**
	 * Maps the three RingtoneManager types to display names for toasts; any other value throws
	 * IllegalArgumentException with the type in its message.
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
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTimeTotal(String totalTimeString) {
		if (mTimeTotalView == null) {
			mTimeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (mTimeTotalView != null) {
			mTimeTotalView.setText(totalTimeString);
		}
	}

	static boolean shouldTraceNowPlaying() {
		return true;
	}

	static int resetTrackInfoScrollY(Audio121155 activity) {
		activity.mTrackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Looked up lazily and cached; startProgressPolling and stopProgressPolling do nothing until
	 * this cache is filled.
	 */
	final void setTimeCurrent(String currentTimeString) {
		if (mTimeCurrentView == null) {
			mTimeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (mTimeCurrentView != null) {
			mTimeCurrentView.setText(currentTimeString);
		}
	}

	static boolean isVerboseEnabled() {
		return false;
	}

	/**
	 * Clears the pending track info item and returns null.
	 */
	static AudioItem clearPendingTrackInfoItem(Audio121155 activity) {
		activity.mPendingTrackInfoItem = null;
		return null;
	}

	/**
	 * The playlist is built here with the stored modes and published through setCurrentPlaylist
	 * before EXPAND is sent, because the intent carries only resource array ids, the file name and
	 * the save flag.
	 */
	final void expandPlaylist() {
		// Expands the playlist through Audio121155_PlaylistManager.
		final Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio121155_PlaylistManager.class);

		final PlaylistExpander expander = new PlaylistExpander(this);
		// Same id as the playlist onCreate builds for the non-expandable case.
		final Playlist playlist = expander.setId("Audio121155/playlist_578173_608504_121155")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		if (playlist != null) {
			Audio121155_PlaylistManager.setCurrentPlaylist(playlist);

			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio121155_track_files);
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio121155_track_titles);
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio121155_track_descriptions);
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio121155_track_types);

			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(i);

			// The refresh spinner stays until the playlist receiver gets PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			// A null build leaves mPlaylist unchanged, and after the toast the list is bound again
			// with it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			bindListAdapter(getListView());
		}
	}

	/**
	 * The text is also kept in mStatusText for the receivers and the saved state, and the share
	 * provider, when present, gets a newly built share intent.
	 */
	final void setTrackTitle(String title) {
		mStatusText = title;
		if (mTrackTitleView == null) {
			mTrackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (mTrackTitleView != null) {
			mTrackTitleView.setText(title);
		}
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(buildShareIntent());
		}
	}

	static TrackInfoTask3 clearTrackInfoTask(Audio121155 activity) {
		activity.mTrackInfoTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE from the shared AudioActivity preferences with OFF as default; valueOf
	 * throws if a stored name is not a RepeatMode constant. The playlist, service and OFF
	 * fallbacks run only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			final String modeName =
					prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
		}
		if (mode == null) {
			if (mPlaylist != null) {
				mode = mPlaylist.getRepeatMode();
			} else if (mAudioService != null) {
				mode = mAudioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same scheme as getRepeatMode with the PLAYLIST_MODE key and SEQUENTIAL as default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			final String modeName =
					prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			order = PlayOrder.valueOf(modeName);
		}
		if (order == null) {
			if (mPlaylist != null) {
				order = mPlaylist.getPlayOrder();
			} else if (mAudioService != null) {
				order = mAudioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Records the first visible row and its top offset for bindListAdapter, plus the playlist's
	 * player state name and current index when there is a playlist; an empty list gives offset 0.
	 */
	private void saveListPosition() {
		final int listItemIndex = getListView().getFirstVisiblePosition();
		int listItemTop = 0;
		View v = getListView().getChildAt(0);
		if (v != null) {
			listItemTop = v.getTop();
		}
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listItemIndex);
				prefsEditor.putInt("listTop", listItemTop);
				if (mPlaylist != null) {
					prefsEditor.putString("playerState", mPlaylist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", mPlaylist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * True only when both the service and mPlaylist exist and the service holds the same playlist;
	 * the receivers, seek bar, buttons and onClick use it to ignore playback of other lists.
	 */
	final boolean isPlaybackActive() {
		boolean isActive = false;
		if ((mAudioService != null) && (mPlaylist != null)) {
			final Playlist currentPlaylist = mAudioService.getPlaylist();
			isActive = mPlaylist.isSamePlaylist(currentPlaylist);
		}
		return isActive;
	}

	/**
	 * Starts the timer and shows the current time, but only when the timer exists and the time
	 * view has already been looked up.
	 */
	static void startProgressPolling(Audio121155 activity) {
		if ((activity.mPollingTimer != null) && (activity.mTimeCurrentView != null)) {
			activity.mPollingTimer.start();
			activity.mTimeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isNotGsmPhone() {
		final TelephonyManager telManager =
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return ((telManager == null) ||
				(telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * The share text is picked in order: the service's now-playing text, wrapped in listening_to
	 * unless empty or no_track, with the item URI appended when the item shows it; else the
	 * playlist's selected item through buildNowPlayingText; else the app name wrapped the same
	 * way.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if ((mAudioService != null) && (mAudioService.hasTrack())) {
			// Create the share text for the currently playing item.
			String trackTitle = mAudioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0) &&
					(!trackTitle.equals(getString(R.string.no_track)))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			final AudioItem item = mAudioService.getCurrentItem();
			if (item != null) {
				final boolean updatable = item.showsUri();
				if (updatable) {
					final String musicText = item.getUri();
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += musicText;
				}
			}
		} else if ((mPlaylist != null) && (mPlaylist.getCurrentIndex() != -1)) {
			// Create the share text for the playlist's selected item.
			final AudioItem item = mPlaylist.getCurrentItem();
			shareText = buildNowPlayingText(item);
		}
		if (shareText.length() == 0) {
			String name = ActionBarHelper.getAppName(this, mThemeId);
			shareText = getString(R.string.listening_to, name);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		return intent;
	}

	private void showRefreshProgress() {
		if (mRefreshMenuItem != null) {
			mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Cleared once applied so onCreateOptionsMenu does not apply it a second time.
			mRefreshInProgress = false;
		} else {
			// The menu item isn't around yet. When it gets created in onCreateOptionsMenu(), then
			// if mRefreshInProgress is true, the progress bar will be set.
			mRefreshInProgress = true;
		}
	}

	/**
	 * Looks the seek bar up again if onStop dropped it, then shows progress 0 and "0:00".
	 */
	static void resetSeekBar(Audio121155 activity) {
		if (activity.mSeekBar == null) {
			activity.mSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.mSeekBar != null) {
			activity.mSeekBar.setProgress(0);
		}
		activity.setTimeCurrent("0:00");
	}

	/**
	 * Also clears the pending flag, so a menu created later shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (mRefreshMenuItem != null) {
			mRefreshMenuItem.setActionView(null);
		}
		mRefreshInProgress = false;
	}

	/**
	 * The seek bar is always looked up again, since onStop drops the cached one. Without active
	 * playback the bar is only disabled; with it, its max is the service duration and its progress
	 * the position, a -1 position shows 0 and "0:00", and the next update is posted one second
	 * later only while the service plays.
	 */
	final void updateSeekBar() {
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			if ((mAudioService != null) && (isPlaybackActive())) {
				mSeekBar.setEnabled(true);
				if (mAudioService.hasTrack()) {
					mSeekBar.setMax(mAudioService.getDuration());
					if (mTrackTitleView == null) {
						setTrackTitle(mAudioService.getNowPlayingText());
					}

					final int pos = mAudioService.getPosition();
					if (pos != -1) {
						mSeekBar.setProgress(pos);
						String currentTime = TimeFormatter.format(pos);
						setTimeCurrent(currentTime);
					} else {
						mSeekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					final int dur = mAudioService.getDuration();
					if (dur != -1) {
						String totalTime = TimeFormatter.format(dur);
						setTimeTotal(totalTime);
					} else {
						setTimeTotal("0:00");
					}

					final boolean isPlaying = mAudioService.isPlaying();
					if (isPlaying) {
						mSeekBar.postDelayed(mProgressUpdater, 1000);
					}
				} else {
					mSeekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				mSeekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));

				updatePlayPauseButtons(mAudioService.isPlaying());
			} else {
				mSeekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The intent carries only the file name, so setCurrentPlaylist has to run before startService
	 * for the manager to have this playlist.
	 */
	final void savePlaylist() {
		// Saves the playlist through Audio121155_PlaylistManager.
		final Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.action.SAVE",
				null, this, Audio121155_PlaylistManager.class);
		i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio121155_PlaylistManager.setCurrentPlaylist(mPlaylist);

		startService(i);
	}

	/**
	 * Same preconditions as startProgressPolling; the time view is left visible once the timer
	 * stops.
	 */
	static void stopProgressPolling(Audio121155 activity) {
		if ((activity.mPollingTimer != null) && (activity.mTimeCurrentView != null)) {
			activity.mPollingTimer.stop();
			activity.mTimeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both indicators follow the stored preferences, not the playlist's own modes.
	 */
	static void updateModeIndicators(Audio121155 activity) {
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio121155 activity) {
		activity.playTrackAt(0);
	}

	static boolean clearPendingPlaylistSync(Audio121155 activity) {
		activity.mPendingPlaylistSync = false;
		return false;
	}

	static PlaylistLoader clearCurrentTrackLoader(Audio121155 activity) {
		activity.mCurrentTrackLoader = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before the default back handling runs.
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands mPlaylist to the service and starts its play action at the playlist's
			// current index, or at 0 without a playlist; player type 0 is sent as in the bind
			// intent.
			if (id == R.id.play) {
				if (mAudioService != null) {
					mAudioService.setPlaylist(mPlaylist);
					mAudioService.refresh();
					final Intent i = new Intent(mAudioService.getPlayAction(), null, this,
							mAudioService.getClass());
					i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", (mPlaylist != null) ?
							mPlaylist.getCurrentIndex() : 0);
					i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			} else if (id == R.id.pause) {
				if (mAudioService != null) {
					final Intent i = new Intent(mAudioService.getPauseAction(), null, this,
							mAudioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (mAudioService != null) {
					final Intent i = new Intent(mAudioService.getStopAction(), null, this,
							mAudioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				// While this playlist is active the service moves; otherwise only the local
				// selection moves and the list is redrawn, without starting playback.
				if (isPlaybackActive()) {
					final Intent i = new Intent(mAudioService.getPrevAction(), null, this,
							mAudioService.getClass());
					startService(i);
				} else if (mPlaylist != null) {
					mPlaylist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaybackActive()) {
					final Intent i = new Intent(mAudioService.getNextAction(), null, this,
							mAudioService.getClass());
					startService(i);
				} else if (mPlaylist != null) {
					mPlaylist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
				PlayOrder order = getShuffleMode();
				if (order == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
				// step.
				final RepeatMode mode = getRepeatMode();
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
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		// The item id is the list position that onCreateContextMenu stored; adding mListOffset
		// gives the playlist index, and -1 goes to the default handling.
		int cindex = item.getItemId();

		if (cindex != -1) {
			cindex = mListOffset + cindex;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_RINGTONE:
				if (mRingtoneEnabled) {
					setRingtone(cindex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_NOTIFICATION:
				if (mNotificationEnabled) {
					setRingtone(cindex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_ALARM:
				if (mAlarmEnabled) {
					setRingtone(cindex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_SHARE:
				if (mShareEnabled) {
					Intent intent = null;
					if (mPlaylist != null) {
						final AudioItem audioItem = mPlaylist.getItem(cindex);
						if (audioItem != null) {
							String shareText = buildNowPlayingText(audioItem);
							if (shareText.length() == 0) {
								final String name = ActionBarHelper.getAppName(this, mThemeId);
								shareText = getString(R.string.listening_to, name);
							}
							intent = new Intent(Intent.ACTION_SEND);

							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
			// The item is stored and the progress dialog shown; onPrepareDialog then starts the
			// matching info task.
			case CONTEXT_MENU_TRACK_INFO:
				if (mPlaylist != null) {
					final AudioItem audioItem = mPlaylist.getItem(cindex);
					if (audioItem != null) {
						final boolean isRadioStream = audioItem.getStreamType().isLive();
						mPendingTrackInfoItem = audioItem;
						showDialog(DIALOG_PROGRESS_TRACK_INFO);
					}
				}
				break;
			// Live and non-cacheable items are skipped without a message. A bound cache service is
			// called directly with true as its third argument; otherwise a DOWNLOAD intent carries
			// the URI and AUTOPLAY true.
			case CONTEXT_MENU_CACHE_DOWNLOAD_AND_PLAY:
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(cindex);
					if (audioItem != null) {
						boolean isCacheable = audioItem.isCacheable();
						if (isCacheable) {
							if (!audioItem.getStreamType().isLive()) {
								if (mAudioCacheService != null) {
									mAudioCacheService.startDownload(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent(
											"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);

									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			// Same as the entry above, but with false in both the direct call and the AUTOPLAY
			// extra.
			case CONTEXT_MENU_CACHE_DOWNLOAD:
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(cindex);
					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							if (!audioItem.getStreamType().isLive()) {
								if (mAudioCacheService != null) {
									mAudioCacheService.startDownload(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent(
											"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);

									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; without one nothing happens.
			case CONTEXT_MENU_CACHE_CANCEL:
				if ((mPlaylist != null) && (mAudioCacheService != null)) {
					AudioItem audioItem = mPlaylist.getItem(cindex);
					if (audioItem != null) {
						mAudioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Both play entries go through playTrackAt in the same way.
			case CONTEXT_MENU_PLAY:
				playTrackAt(cindex);
				break;
			case CONTEXT_MENU_PLAY_FROM_START:
				playTrackAt(cindex);
				break;
			// Pause and stop act only on the row that is current in the playlist the service is
			// playing; other rows are ignored.
			case CONTEXT_MENU_PAUSE:
				if ((mAudioService != null) && (mPlaylist != null)) {
					final Playlist currentPlaylist = mAudioService.getPlaylist();
					if ((mPlaylist.isSamePlaylist(currentPlaylist)) && (mPlaylist.isCurrentIndex(cindex))) {
						mAudioService.refresh();
						mAudioService.setAutoPlay(false);
						final Intent i = new Intent(mAudioService.getPauseAction(), null, this,
								mAudioService.getClass());
						startService(i);
					}
				}
				break;
			case CONTEXT_MENU_STOP:
				if ((mAudioService != null) && (mPlaylist != null)) {
					final Playlist currentPlaylist = mAudioService.getPlaylist();
					if ((mPlaylist.isSamePlaylist(currentPlaylist)) && (mPlaylist.isCurrentIndex(cindex))) {
						mAudioService.refresh();
						mAudioService.setAutoPlay(false);
						final Intent i = new Intent(mAudioService.getStopAction(), null, this,
								mAudioService.getClass());
						startService(i);
					}
				}
				break;
			// Sets the cached length for the row's URI to 0, and for the playing row the service
			// first seeks to 0. The list is redrawn whenever the playing row was hit, or for
			// another row when the cache service is bound.
			case CONTEXT_MENU_CACHE_RESET:
				boolean doListRefresh = false;
				if ((mAudioService != null) && (mPlaylist != null)) {
					final Playlist currentPlaylist = mAudioService.getPlaylist();
					if ((mPlaylist.isSamePlaylist(currentPlaylist)) && (mPlaylist.isCurrentIndex(cindex))) {
						mAudioService.refresh();
						mAudioService.setAutoPlay(false);
						mAudioService.seekTo(0);
						if (mAudioCacheService != null) {
							mAudioCacheService.setLength(mPlaylist.getItemUri(cindex), 0);
						}
						doListRefresh = true;
					} else {
						if (mAudioCacheService != null) {
							mAudioCacheService.setLength(mPlaylist.getItemUri(cindex), 0);
							doListRefresh = true;
						}
					}
				}
				if (doListRefresh) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case CONTEXT_MENU_CACHE_DELETE:
				// delete selected file
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(cindex);
					if (audioItem != null) {
						if (mAudioCacheService != null) {
							mAudioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups go to the superclass and return its result at once, skipping the
				// true result below.
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls stub is inflated with NO_ID so the inflated layout keeps its own id; if
		// inflation gives no view the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView statusTextView =
						(TextView) controls.findViewById(R.id.track_title);
				if (statusTextView != null) {
					try {
						statusTextView.setTextColor(Color.parseColor("#bebebe"));
					}catch (IllegalArgumentException e){
						// Keep the layout's color.
					}
				}
			}
		}

		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}
		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		if (mThemeId == -1) {
			mThemeId = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					sThemeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, mThemeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		mBackgroundImage = (ImageView) findViewById(R.id.background_image);
		if (mBackgroundImage != null) {
			ImageLoader.load(mBackgroundImage, getResources(),
					R.drawable.audio121155_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7f333333);
		}
		// Restores the fields onSaveInstanceState wrote under the same keys; a restored pending
		// item sets hasSavedData, which later stops a forced refresh.
		boolean hasSavedData = false;
		if (savedInstanceState != null) {
			mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			mLastHtml = savedInstanceState.getString("LastBad7Html");
			mPendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (mPendingTrackInfoItem != null) {
				hasSavedData = true;
			}
			mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
			mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			mStatusText = savedInstanceState.getString("StatusText");
			// Showing the saved status text also caches the title view, and rebuilds the share
			// intent if a provider already exists.
			if (mStatusText != null) {
				setTrackTitle(mStatusText);
			}
			mRefreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		mPendingPlaylistSync = false;

		// When the manager is already loading or expanding nothing new is requested, since its
		// broadcast will install the playlist; only the expandable flags are recomputed when there
		// is no saved state, and the spinner is shown for an expand.
		final boolean isLoadingOrExpanding =
				Audio121155_PlaylistManager.isLoadingOrExpanding(this);

		if (!isLoadingOrExpanding) {
			mPlaylistExpandable = Playlist.isExpandable(this,
					R.array.Audio121155_track_types,
					R.array.Audio121155_track_files);

			if (mPlaylistExpandable) {
				mNeedRefreshAction = true;
				// Load the saved playlist, refreshing it if it is older than a day.
				long maxAgeMillisecs = 86400000;
				if ((hasSavedData) || (mShowingTrackInfo)) {
					// Track info is being shown or fetched: don't force a refresh.
					maxAgeMillisecs = 0;
				}

				loadPlaylist(maxAgeMillisecs);
			} else {
				// A non-expandable playlist is built from the four resource arrays and the stored
				// modes and bound right away, without the manager.
				final PlaylistExpander expander = new PlaylistExpander(this);
				// It's not expandable. Load it now.
				mPlaylist = expander.setId("Audio121155/playlist_578173_608504_121155")
						.fromResources(this,
								R.array.Audio121155_track_files,
								R.array.Audio121155_track_titles,
								R.array.Audio121155_track_descriptions,
								R.array.Audio121155_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

				bindListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				mPlaylistExpandable = Playlist.isExpandable(this,
						R.array.Audio121155_track_types, R.array.Audio121155_track_files);
				mNeedRefreshAction = mPlaylistExpandable;
			}

			if (Audio121155_PlaylistManager.isExpanding(this)) {
				// The playlist is expanding. Show the progress animation.
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		InterstitialAdManager.showBanner(this, contentLayout);

		ScreenHelper.apply(this);

		// The display rotation is recorded once, at creation.
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			mDisplayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Nothing is added for an index outside the playlist, so such rows get no menu entries.
		final int cindex = info.position + mListOffset;

		if ((mPlaylist != null) && (mPlaylist.isValidIndex(cindex))) {
			final AudioItem audioItem = mPlaylist.getItem(cindex);
			if (audioItem != null) {
				final String trackTitle = audioItem.getTitle();
				menu.setHeaderTitle(trackTitle);

				// Entries use info.position as item id, not cindex; onContextItemSelected adds
				// mListOffset back.
				menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs isNotGsmPhone, the same test setRingtone applies.
			if (mRingtoneEnabled && isNotGsmPhone()) {
				menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (mNotificationEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (mAlarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (mShareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_PROGRESS:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO: {
				// The inflated view is kept in mTrackInfoView because onPrepareDialog and
				// onSaveInstanceState read its children.
				mTrackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(mTrackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListener6(this))
						.setOnCancelListener(new DialogCancelListener10(this))
						.create();
			}
			break;
			case DIALOG_PROGRESS_TRACK_INFO: {
				final ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTaskListener11(this));
			}
			break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (mShowShareAction) {
			// Set up the share menu with its history-file name (for recently-chosen components).
			// Then build the intent and set it to the action provider.
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				mShareActionProvider = shareProvider;
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built now, and setTrackTitle renews it when the track
					// changes.
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when the playlist needs refreshing, and a progress request
		// made before the menu existed is applied now.
		if (mNeedRefreshAction) {
			mRefreshMenuItem = menu.findItem(R.id.refresh);
			if (mRefreshInProgress) {
				showRefreshProgress();
			}
		} else {
			mRefreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();

		AudioService audioService = mAudioService;
		// A running info task is cancelled with interruption allowed, then the service and
		// background drawable references are dropped.
		if (mTrackInfoTask != null) {
			mTrackInfoTask.cancel(true);
			mTrackInfoTask = null;
		}
		mPendingTrackInfoItem = null;
		mAudioService = null;

		if (mBackgroundImage != null) {
			mBackgroundImage.setImageDrawable(null);
			mBackgroundImage.setBackgroundDrawable(null);
			mBackgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The playlist index is the list position plus mListOffset; a negative result plays
		// nothing.
		final int cindex = position + mListOffset;
		if (cindex >= 0) {
			playTrackAt(cindex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean didSomething = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (mAudioService != null) {
					final Intent i = new Intent(mAudioService.getStopAction(), null, this,
							mAudioService.getClass());
					startService(i);
				}
				didSomething = true;
				break;
			// The list position is saved before expanding so bindListAdapter can restore it after
			// PLAYLIST_EXPANDED.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				didSomething = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				didSomething = true;
				break;

			// The shuffle entries leave didSomething false, so after the mode change the item is
			// still passed to ActionBarHelper.handleMenuItem and possibly to the superclass.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat entries change nothing without a playlist.
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					didSomething = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					didSomething = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					didSomething = true;
				}
				break;

			case R.id.goto_current_track: {
				if (mPlaylist != null) {
					AudioService audioService = mAudioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				didSomething = true;
			}
			break;

		}

		// Unhandled items go first to ActionBarHelper and then to the superclass; any handled path
		// returns true.
		if ((!didSomething) && (!ActionBarHelper.handleMenuItem(this, item))) {
			didSomething = super.onOptionsItemSelected(item);
		} else {
			didSomething = true;
		}
		return didSomething;
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);

		super.onPause();

		// The list position is stored on every pause.
		saveListPosition();

		mRetainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each section, artist, album, year, stream info and description, is a heading, a line and
		// a text view, shown together when its string is non-empty and hidden together otherwise;
		// the title falls back to track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if ((mShowingTrackInfo) && (mTrackInfoView != null)) {
				TextView textView = (TextView) mTrackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((mTrackInfoTitle != null) && (mTrackInfoTitle.length() > 0)) {
						textView.setText(mTrackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = mTrackInfoView.findViewById(R.id.artist_heading);
				View line = mTrackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
				if ((mTrackInfoArtist != null) && (mTrackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoArtist);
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
				heading = mTrackInfoView.findViewById(R.id.album_heading);
				line = mTrackInfoView.findViewById(R.id.album_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.album_text);
				if ((mTrackInfoAlbum != null) && (mTrackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoAlbum);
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

				heading = mTrackInfoView.findViewById(R.id.year_heading);
				line = mTrackInfoView.findViewById(R.id.year_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.year_text);
				if ((mTrackInfoYear != null) && (mTrackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoYear);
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

				heading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
				line = mTrackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
				if ((mTrackInfoShoutcast != null) && (mTrackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoShoutcast);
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

				heading = mTrackInfoView.findViewById(R.id.description_heading);
				line = mTrackInfoView.findViewById(R.id.description_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.description_text);
				if ((mTrackInfoDescription != null) && (mTrackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted, so ScrollRunnable14 runs on the scroll view after this
							// method has returned and the new text is set.
							scrollView.post(new ScrollRunnable14(this, scrollView));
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
		} else if (id == DIALOG_PROGRESS_TRACK_INFO) {
			// Start an asynchronous task to read the pending item's track info.
			final AudioItem audioItem = mPendingTrackInfoItem;
			if (audioItem != null) {
				boolean isStream = audioItem.getStreamType().isLive();
				if (isStream) {
					// Live stream: query it unless its URI matches mLastHtml.
					final boolean hasChangedHtml = hasChangedHtml(audioItem.getUri());
					if (hasChangedHtml) {
						mPendingTrackInfoItem = audioItem;
						final ActivityPlaybackListener listener =
								new ActivityPlaybackListener(this, audioItem);
						StreamInfoTask task = new StreamInfoTask(listener);
						// Kept in mTrackInfoTask so onDestroy can cancel it.
						mTrackInfoTask = task;
						task.execute(audioItem.getUri());
					} else {
						startTrackInfoLoad(audioItem, StreamMetadata.empty());
					}
				} else {
					// Regular track: read its tags from the asset or from its URI.
					mPendingTrackInfoItem = audioItem;
					final ActivityTrackInfoCallback callback =
							new ActivityTrackInfoCallback(this, audioItem);

					boolean isAssetTask = audioItem.isAsset();
					if (isAssetTask) {
						// Execute a local task that can scan the file in the assets.
						AssetInfoTask task = new AssetInfoTask(callback);
						mTrackInfoTask = task;
						try {
							String assetFilename = audioItem.getUri();
							// The asset path gets the playlist folder in front when there is one,
							// so folder "audio" and URI "t.mp3" open "audio/t.mp3".
							final String audioFolder =
									(mPlaylist != null) ? mPlaylist.getFolder() : null;
							if ((audioFolder != null) && (!"".equals(audioFolder))) {
								assetFilename = audioFolder + "/" + assetFilename;
							}
							final AssetFileDescriptor afd = getAssets().openFd(assetFilename);
							task.execute(afd);
						} catch (IOException ex) {
							ex.printStackTrace();

							mTrackInfoTask = null;
							mPendingTrackInfoItem = null;
							if (mHandler != null) {
								mHandler.post(new ShowTrackInfoRunnable8(this, audioItem));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(callback);
						mTrackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// With no pending item, TrackInfoErrorRunnable15 is posted in place of a task.
				if (mHandler != null) {
					mHandler.post(new TrackInfoErrorRunnable15(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored modes each time the menu is shown;
		// SEQUENTIAL maps to off and any other order to on.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				final PlayOrder order = getShuffleMode();
				final int subItemId = ((order == PlayOrder.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				MenuItem subItem = submenu.findItem(subItemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int subItemId = R.id.repeat_mode_off;
				final RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						subItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						subItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						subItemId = R.id.repeat_mode_all;
						break;
					default:
						subItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem subItem = submenu.findItem(subItemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are reloaded: an EXPANDED status triggers a new expand, SAVED
		// a reload from file, and any other status nothing.
		if (mPlaylistExpandable) {
			InterstitialAdManager.onActivityRestarted();

			final PlaylistStatus playlistStatus = Audio121155_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Reload the saved playlist, refreshing it if it is older than a day.
				long maxAgeMillisecs = 86400000;

				loadPlaylist(maxAgeMillisecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The saved scroll state is applied once and then dropped, so later resumes keep the live
		// position.
		if (mListState != null) {
			getListView().onRestoreInstanceState(mListState);
			mListState = null;
		}

		InterstitialAdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		mRetainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		mListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", mListState);
		if (mPendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", mPendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", mLastHtml);
		outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		// The dialog scroll offset is read from the view only while track info is shown; otherwise
		// no offset is written.
		if ((mShowingTrackInfo) && (mTrackInfoView != null)) {
			View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				mTrackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", mTrackInfoTitle);
		outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
		outState.putString("TrackInfoArtist", mTrackInfoArtist);
		outState.putString("TrackInfoYear", mTrackInfoYear);
		outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
		outState.putString("TrackInfoDescription", mTrackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", mRefreshInProgress);
		outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
		outState.putString("StatusText", mStatusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		InterstitialAdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), mThemeId);

		mPlayerType = PodcastPreferences.getStreamType(this);

		// Binds with the START action once per start; the request flag stops a second bind while
		// the first is pending.
		if ((!mServiceBound) && (!mBindRequested)) {
			mBindRequested = true;
			final Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
					AudioService.class);
			i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(i, mPlaybackConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver listens only between onStart and onStop, so broadcasts sent while the
		// activity is stopped do not reach it.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio121155$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio121155$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio121155$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// If mAudioService is still null at this point the bar is only disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is still saving or expanding.
		if (mPlaylistExpandable) {
			final boolean isSavingOrExpanding = Audio121155_PlaylistManager.isSavingOrExpanding(this);
			if (!isSavingOrExpanding) {
				savePlaylist();
			}
		}

		if (mMetadataTask != null) {
			mMetadataTask.cancel(true);
			mMetadataTask = null;
		}

		// Unbinds whenever a bind was requested, even if the connection never completed, and
		// resets both flags so onStart binds again.
		if (mServiceBound || mBindRequested) {
			unbindService(mPlaybackConnection);
			mServiceBound = false;
			mBindRequested = false;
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

		// Dropping these cached views makes setTrackTitle and updateSeekBar look them up again
		// after the next start.
		mTrackTitleView = null;
		mSeekBar = null;

		hideRefreshProgress();
		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = mAudioService;
	}

}
