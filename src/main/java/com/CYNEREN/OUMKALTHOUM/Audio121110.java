/*
 * A list activity that plays a fixed set of tracks through a bound AudioService, with a seek bar,
 * play/pause controls, shuffle and repeat indicators and a track info dialog. The playlist is
 * either built straight from resource arrays or, when expandable, loaded, expanded and saved by
 * the Audio121110_PlaylistManager service, whose results come back as broadcasts. Shuffle and
 * repeat modes persist in shared preferences and are pushed into both the activity's playlist and
 * the service's. onStart binds the service and registers the three receivers, and onStop undoes
 * both. The receivers and helper classes reach back through package-visible fields and static
 * wrapper methods.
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
import android.text.format.DateUtils;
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

public class Audio121110 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;

	/**
	 * Keys in the shared "com.CYNEREN.OUMKALTHOUM.AudioActivity" preferences. The modes are stored as
	 * enum names and read back with valueOf.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Keys for the instance-state Bundle, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String LAST_BAD7_HTML = "LastBad7Html";
	
	/**
	 * Decides in onCreate whether the action bar's home button acts as up.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();

	/**
	 * Dialog ids for showDialog. DIALOG_LOADING builds its dialog through
	 * DialogFactory.createAboutDialog.
	 */
	private static final int DIALOG_LOADING = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * Context menu group ids. A menu item's id carries the row position, and its group selects the
	 * action in onContextItemSelected.
	 */
	private static final int MENU_RINGTONE_GROUP_ID = 1;
	private static final int MENU_NOTIFICATION_SOUND_GROUP_ID = 2;
	private static final int MENU_ALARM_SOUND_GROUP_ID = 3;
	private static final int MENU_SHARE_GROUP_ID = 4;
	private static final int MENU_TRACK_INFO_GROUP_ID = 6;

	private static final int MENU_CACHE_DOWNLOAD_AND_PLAY_GROUP_ID = 11;
	private static final int MENU_CACHE_DOWNLOAD_GROUP_ID = 12;
	private static final int MENU_CACHE_CANCEL_GROUP_ID = 13;
	
	private static final int MENU_PLAY_GROUP_ID = 14;
	private static final int MENU_UNSKIP_GROUP_ID = 15;
	private static final int MENU_PAUSE_GROUP_ID = 16;
	private static final int MENU_STOP_GROUP_ID = 17;
	private static final int MENU_SKIP_GROUP_ID = 18;
	private static final int MENU_DELETE_GROUP_ID = 19;
	
	/**
	 * One day, the maximum age passed when loading the saved playlist.
	 */
	private static final long DEFAULT_EXPAND_PLAYLIST_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
	
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	/**
	 * Package-visible so receivers and runnables can update it. updateSeekBar looks it up again on
	 * each call, and onStop clears it.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	
	private View trackInfoView;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private TrackInfoTask3 loadTask;

	/**
	 * Service bound through playbackConnection. It is null until the connection sets it and is
	 * cleared in onDestroy, so every use checks for null.
	 */
	AudioService audioService;
	private Audio121110$AudioServiceReceiver audioServiceReceiver;
	private Audio121110$SetRingtoneReceiver ringtoneReceiver;
	private Audio121110$PlaylistManagerReceiver playlistReceiver;

	/**
	 * The activity's own playlist. isSamePlaylist decides whether the service is playing it.
	 */
	Playlist playlist;

	/**
	 * Contents of the track info dialog, kept in the instance state so the dialog survives
	 * recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched. If it is still set when state is saved, onCreate treats
	 * the dialog as in progress.
	 */
	AudioItem currentItem;
	/**
	 * Running info task, cancelled in onDestroy.
	 */
	TrackInfoTask3 infoTask;
	/**
	 * A live-stream uri equal to this makes isNewHtml false, so its metadata is not fetched again.
	 * It is volatile so a write from any thread is seen by the UI thread.
	 */
	volatile String lastBadHtml;

	/**
	 * Whether the options menu keeps its refresh item. It is set for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Holds a progress request made before the refresh item existed. onCreateOptionsMenu applies
	 * it once the item is created.
	 */
	private boolean startProgressWhenReady;
	private MenuItem refreshMenuItem;

	PlaylistLoader playlistLoader;
	/**
	 * True when the resource arrays describe a playlist the manager must expand. It is restored
	 * from saved state.
	 */
	private boolean playlistExpandable;

	/**
	 * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
	 * is restored on recreation.
	 */
	String statusText;

	/**
	 * When true, updateListAdapter may restart playback at track 0. onCreate resets it.
	 */
	boolean needsReload;

	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume.
	 */
	private Parcelable listState;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Added to adapter positions to get playlist indices.
	 */
	private int listOffset;

	/**
	 * -1 until onCreate reads the theme id.
	 */
	int themeIndex = -1;
	
	/**
	 * Set through cacheConnection. When it is null, cache actions fall back to intents sent with
	 * startService.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceConnected;
	/**
	 * Refreshed from preferences in each onStart.
	 */
	private StreamType playerType = StreamType.STREAM;

	/**
	 * One toast reused so a new message replaces the shown one instead of queuing behind it.
	 */
	private Toast toast = null;

	/**
	 * Together with serviceBindRequested, this limits binding to once. onStop unbinds if either
	 * flag is set and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;

	/**
	 * Gates the matching context menu entries and actions.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareProvider;

	boolean blinkVisible = false;

	/**
	 * Posts track info results to the main thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation recorded at creation.
	 */
	private int lastRotation = -1;

	private ServiceConnection playbackConnection = new AudioServiceConnection6(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection18(this);

	/**
	 * Timer started only while the service is paused. stopProgressUpdates stops it and leaves the
	 * current time visible.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnable110(this));

	/**
	 * Posted one second after updateSeekBar while the service is playing.
	 */
	Runnable seekBarUpdater = new ProgressRunnable3(this);

	/**
	 * Positions and durations from the service go through TimeFormatter.
	 */
	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * True only when a service is bound, the activity has a playlist and the service holds the
	 * same playlist. Most UI updates and the prev/next routing depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * A null uri is never new. A uri equal to lastBadHtml is not new either.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Static wrappers like this give helper classes access to private members.
	 */
	static boolean checkNewHtml(Audio121110 activity, String html) {
		return activity.isNewHtml(html);
	}

	/**
	 * False without a cache service or with an empty uri. Otherwise it checks for the file at the
	 * cache service's path.
	 */
	static boolean isCached(Audio121110 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Sets the current index, hands the playlist to the service and starts it with the play action
	 * and TRACK_INDEX. The item comes from the list adapter at the same index.
	 */
	private void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		Object item = getListAdapter().getItem(index);
		AudioItem track = (AudioItem)item;

		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is cleared before the play intent so the service plays only the requested
			// track.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the view makes updateSeekBar take the title from the service again.
			trackTitleView = null;

			// Binding with the same intent connects the service it just started. The request flag
			// stops onStart from binding again.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				 updateSeekBar();
			}
		}
	}

	static void playFirstTrack(Audio121110 activity) {
		activity.playTrack(0);
	}
	
	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist. It then
	 * restores the scroll saved by savePlaybackPosition.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121110));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// A pending reload restarts at track 0 only if the service is playing, or is paused on
			// a different playlist. The flag is cleared only once a service is bound, so a later
			// call retries.
			if (needsReload && playlist != null) {
				if (audioService != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isPlaying() || (audioService.isPaused() && !samePlaylist)) {
						playTrack(0);
					}
					needsReload = false;
				}
			}
		}
	}

	static void refreshList(Audio121110 activity, ListView listView) {
		activity.updateListAdapter(listView);
	}

	// Copies the playlist into the audio service, keeping the service's current track where possible
	static void syncServicePlaylist(Audio121110 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = activity.audioService.getPlaylist();
			if (audioPlaylist != null) {
				// When the service already holds an object equal to the activity's playlist, the
				// index repair is skipped.
				if (!audioPlaylist.equals(activity.playlist)) {
					// Fix up current track only if it's the same playlist
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						// Returns without handing the new playlist to the service.
						return;
					}
					// The service's index is kept if its item is still the service's current item.
					// Otherwise the current item is looked up in the new list, first as an item
					// and then by uri. For example, with index 3 and that item now at 5, the
					// lookup gives 5. With nothing current the position is -1.
					int position = audioPlaylist.getCurrentIndex();
					if (position == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(position), activity.audioService.getCurrentItem())) {
						AudioItem currItem = activity.audioService.getCurrentItem();
						if (currItem != null) {
							position = newPlaylist.indexOf(currItem);
							if (position == -1) {
								position = newPlaylist.indexOfUri(currItem.getUri());
							}
						} else {
							position = -1;
						}
					}
					// An invalid position such as -1 leaves the new playlist's own index.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				// The service's player state is copied so the list can show it.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}
	
	/**
	 * Builds the text for sharing. It uses the service's now-playing text (skipping the no-track
	 * string) plus the uri of a cacheable current item. Without a service track it uses the
	 * playlist's current item, and with neither it falls back to "listening to" plus the app name.
	 */
	private Intent createShareIntent() {
		String shareSubject = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				shareSubject = getString(R.string.listening_to, trackName);
			}
			AudioItem currItem = audioService.getCurrentItem();
			if (currItem != null && currItem.isCacheable()) {
				if (shareSubject.length() > 0) {
					shareSubject += " ";
				}
				shareSubject += currItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareSubject = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (shareSubject.length() == 0) {
			shareSubject = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareSubject);

		return intent;
	}

	/**
	 * Formats an item as title, then "(artist, album, year)" with empty parts left out, then the
	 * uri for remote items. For example, title "A", artist "B", no album and year "1960" gives "A
	 * (B, 1960)". With no title the uri is used, or "" when there is none. A non-empty result goes
	 * through R.string.listening_to.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String title;
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Parentheses appear only if at least one of artist, album and year is present. A
				// bare title "A" stays "A".
				if (haveArtist || haveAlbum || haveYear) {
					StringBuilder s = new StringBuilder(title);
					s.append(" (");
					if (haveArtist) {
						s.append(artist);
						if (haveAlbum) {
							s.append(", ");
							s.append(album);
						}
						if (haveYear) {
							s.append(", ");
							s.append(year);
						}
					} else if (haveAlbum) {
						s.append(album);
						if (haveYear) {
							s.append(", ");
							s.append(year);
						}
					} else if (haveYear) {
						s.append(year);
					}
					s.append(")");
					title = s.toString();
				}
				if (item.isCacheable()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
		} else {
			title = "";
		}
		// An empty result stays "" so callers can spot it and fall back to the app name.
		if (title.length() > 0)
			title= getString(R.string.listening_to, title);

		return title;
	}

	/**
	 * Fills the track info fields for a live stream. Metadata counts only if it is not the very
	 * instance returned by StreamMetadata.empty(). The song title follows the item title after a
	 * blank line. The second block lists status (online when the status is non-zero), current and
	 * unique listeners, peak, max and bitrate. Artist, album and year are blanked so those dialog
	 * rows are hidden. item must not be null.
	 */
	static void setStreamTrackInfo(Audio121110 activity, AudioItem item, StreamMetadata md) {
		if (md != null && md != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (md.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + md.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(md.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							md.getCurrentListeners(), md.getUniqueListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners, md.getPeakListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners, md.getMaxListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate, md.getBitrate()))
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

	/**
	 * Clearing infoTask and currentItem first means a later state save does not reopen the fetch.
	 * The dialog update is posted to the main thread.
	 */
	private void updateTrackInfo(AudioItem track, StreamMetadata md) {
		infoTask = null;
		currentItem = null;
		if (uiHandler != null) {
			uiHandler.post(new ShowTrackInfoRunnable5(this, track, md));
		}
	}

	static void postTrackInfo(Audio121110 activity, AudioItem track, StreamMetadata md) {
		activity.updateTrackInfo(track, md);
	}

	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playOrder) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Reshuffles the activity's playlist on every SHUFFLE choice. The service's playlist is
	 * reshuffled only when its order differs from the activity's, or when the activity has no
	 * playlist. The mode name is committed synchronously, and a null or empty toast message shows
	 * nothing.
	 */
	private void setShuffleMode(PlayOrder playOrder, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE
					&& (playlist != null ? !audioPlaylist.hasSameOrder(playlist) : true)) {
				audioPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(PLAYLIST_MODE, playOrder.name());
				edit.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Both indicators show the persisted modes.
	 */
	static void updateIndicators(Audio121110 activity) {
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * Applies the mode to the service and the playlist, updates the indicator and commits the mode
	 * name to preferences.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(REPEAT_MODE, repeatMode.name());
				edit.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * The pause button shows only when isPlaying is true and the service holds this playlist. In
	 * every other case the play button shows. Both buttons are looked up lazily.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean playVisible;
		boolean isPlayingPlaylist = isPlaying ? isPlayingPlaylist() : false;

		if (isPlayingPlaylist)
			playVisible = false;
		else
			playVisible = true;
			
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (playVisible)
				playButton.setVisibility(View.VISIBLE);
			else
				playButton.setVisibility(View.GONE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playVisible)
				pauseButton.setVisibility(View.GONE);
			else
				pauseButton.setVisibility(View.VISIBLE);
		}
	}

	static void showPlaying(Audio121110 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Small static setters like this return the value they store so callers can use them inside
	 * expressions.
	 */
	static int resetTrackInfoScroll(Audio121110 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearCurrentItem(Audio121110 activity) {
		activity.currentItem = null;
		return null;
	}

	static TrackInfoTask3 clearInfoTask(Audio121110 activity) {
		activity.infoTask = null;
		return null;
	}

	/**
	 * Nothing starts until currentTimeView has been looked up, since the time label must be made
	 * visible.
	 */
	static void startProgressUpdates(Audio121110 activity) {
		if (activity.progressUpdater != null && activity.currentTimeView != null) {
			activity.progressUpdater.start();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The time label is forced visible even when no timer was running.
	 */
	static void stopProgressUpdates(Audio121110 activity) {
		if (activity.progressUpdater != null) {
			activity.progressUpdater.stop();
		}
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up if needed, then zeroes it and shows 0:00.
	 */
	static void resetSeekBar(Audio121110 activity) {
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		activity.setCurrentTime("0:00");
	}

	static boolean clearNeedsReload(Audio121110 activity) {
		activity.needsReload = false;
		return false;
	}

	static PlaylistLoader clearPlaylistLoader(Audio121110 activity) {
		activity.playlistLoader = null;
		return null;
	}
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The music controls are inflated from a stub. An inflated id of -1 leaves the layout's
		// own root id in place.
		setContentView(R.layout.audio_list);
		
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(AdapterView.INVALID_POSITION);
			View inflated = musicControlsStub.inflate();
			if (inflated == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// If the colour string fails to parse, the layout's colour stays.
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Keep the default text colour
					}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		
		if (themeIndex== -1)
			themeIndex = ActionBarHelper.getThemeId(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useHomeAsUp = themeHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, false, useHomeAsUp);
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121110_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7f333333);
		
		boolean showTrackInfo;
		// Restores dialog fields and flags. showTrackInfo is true if a fetch was in progress
		// (currentItem saved) or the dialog was showing.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
			
			currentItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			showTrackInfo = currentItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);
			
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		} else {
			showTrackInfo = false;
		}
		needsReload = false;
		
		// Only one load may be in flight. An expandable playlist loads the saved copy with a
		// one-day limit, or with 0 when the track info dialog is being restored.
		if (!Audio121110_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121110_track_types, R.array.Audio121110_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
			
				// Check to see if there's a saved playlist
				long maxAgeMillis = !showingTrackInfo && !showTrackInfo ? DEFAULT_EXPAND_PLAYLIST_MAX_AGE_MILLISECS : 0;
				loadPlaylist(maxAgeMillis);
			} else {
				// A playlist that needs no expansion is built directly from the resource arrays
				// with the persisted modes, and no manager round trip is made.
				playlist = new PlaylistExpander(this)
					.setId("Audio121110/playlist_578173_608504_121110")
					.fromResources(this, R.array.Audio121110_track_files, R.array.Audio121110_track_titles, 
							R.array.Audio121110_track_descriptions, R.array.Audio121110_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy, a fresh start recomputes the expandable flag and shows
			// progress if an expansion is running.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio121110_track_types, R.array.Audio121110_track_files);
			}
			if (Audio121110_PlaylistManager.isExpanding(this)) {
				showExpandProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		InterstitialAdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play passes the playlist's current index (0 without a playlist) and player type 0. Prev and
	 * next go to the service only when it holds this playlist. Otherwise they move the activity's
	 * playlist locally and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {	// Play button
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {	// Pause button
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));			
			} else if (id == R.id.stop) {	// Stop button
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} else if (id == R.id.prev) {	// Prev button
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {	// Next button
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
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

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean done = false;
		// The item id is the adapter position set by onCreateContextMenu. listOffset turns it into
		// a playlist index once here. Each handled group reports done even when its guards skip
		// the action.
		int position = item.getItemId();
		if (position != AdapterView.INVALID_POSITION) {
			position += listOffset;
			switch (item.getGroupId()) {
				case MENU_RINGTONE_GROUP_ID:
					if (ringtoneEnabled)
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					done = true;
					break;

				case MENU_NOTIFICATION_SOUND_GROUP_ID:
					if (notificationSoundEnabled)
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					done = true;
					break;

				case MENU_ALARM_SOUND_GROUP_ID:
					if (alarmSoundEnabled)
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					done = true;
					break;

				case MENU_SHARE_GROUP_ID:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem item1 = playlist.getItem(position);
							if (item1 != null) {
								String shareSubject = buildNowPlayingText(item1);
								if (shareSubject.length() == 0) {
									shareSubject = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSubject);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();						
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					done = true;
					break;

				case MENU_TRACK_INFO_GROUP_ID:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							item2.getStreamType().isLive();
							currentItem = item2;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					done = true;
					break;
					
				case MENU_CACHE_DOWNLOAD_AND_PLAY_GROUP_ID:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Non-cacheable items and live streams are never downloaded. A bound cache
						// service is called directly, otherwise a DOWNLOAD intent carries the uri
						// and the auto-play flag.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					done = true;
					break;
					
				case MENU_CACHE_DOWNLOAD_GROUP_ID:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					done = true;
					break;
					
				case MENU_CACHE_CANCEL_GROUP_ID:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					done = true;
					break;

				case MENU_PLAY_GROUP_ID:
					playTrack(position);
					done = true;
					break;
					
				case MENU_UNSKIP_GROUP_ID:
					playTrack(position);
					done = true;
					break;
					
				case MENU_PAUSE_GROUP_ID:
					// The pause intent carries no index, so it pauses whatever the service plays,
					// once the row is a valid index of the service's playlist.
					if (audioService != null && playlist != null) {
						boolean isCurrentTrackFromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean haveValidTrack = false;
						if (isCurrentTrackFromPlaylist && playlist.isValidIndex(position)) {
							haveValidTrack = true;
						}
						if (haveValidTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					done = true;
					break;
					
				case MENU_STOP_GROUP_ID:
					if (audioService != null && playlist != null) {
						boolean isCurrentTrackFromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean haveValidTrack = false;
						if (isCurrentTrackFromPlaylist && playlist.isValidIndex(position)) {
							haveValidTrack = true;
						}
						if (haveValidTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					done = true;
					break;
					
				case MENU_SKIP_GROUP_ID:
					if (audioService != null && playlist != null) {
						boolean isCurrentTrackFromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean haveValidTrack = false;
						if (isCurrentTrackFromPlaylist && playlist.isValidIndex(position)) {
							haveValidTrack = true;
						}
						boolean changed = false;
						// With a valid track the service seeks to 0 and the item's cached length
						// is set to 0. Otherwise only the cached length is reset, and only if the
						// cache service is bound. The list redraws only when something changed.
						if (haveValidTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setLength(playlist.getItemUri(position), 0);
							}
							changed = true;
						} else {
							if (audioCacheService != null) {
								String uri = playlist.getItemUri(position);
								audioCacheService.setLength(uri, 0);
								changed = true;
							}
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					done = true;
					break;

				case MENU_DELETE_GROUP_ID:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					done = true;
					break;
					
				default:
					// Unknown groups go straight to the superclass.
					return super.onContextItemSelected(item);
			}
		}
		
		if (!done) {
			done = super.onContextItemSelected(item);
		}
		return done;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(MENU_TRACK_INFO_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);

			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
		
			if (ringtoneEnabled && hasPhoneService())
				menu.add(MENU_RINGTONE_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
			
			if (notificationSoundEnabled)
				menu.add(MENU_NOTIFICATION_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
			
			if (alarmSoundEnabled)
				menu.add(MENU_ALARM_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			
			if (shareEnabled)
				menu.add(MENU_SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_LOADING: {
				dialog = DialogFactory.createAboutDialog(this);
				break;
			}
				
			case DIALOG_TRACK_INFO: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
				.setOnCancelListener(new TrackInfoCancelListener(this));
				dialog = builder.create();
				break;
			}

			case DIALOG_GET_TRACK_INFO: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener3(this));
				break;
			}

			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				shareProvider = shareActionProvider;
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showExpandProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}
	
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		currentItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shuffle cases leave done false, so those items also reach ActionBarHelper and the
		// superclass.
		boolean done = false;
		switch (item.getItemId()) {
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
				
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					done = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					done = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					done = true;
				}
				break;
				
			case R.id.refresh:
				// The list position is saved before asking the manager to rebuild the playlist.
				savePlaybackPosition();
				expandPlaylist();
				done = true;
				break;
				
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				done = true;
				break;
				
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				done = true;
				break;

			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				done = true;
				break;
			
			default:
				break;
		}
		
		if (!done) {
			done = ActionBarHelper.handleMenuItem(this, item);
		}
		
		if (!done) {
			done = super.onOptionsItemSelected(item);
		}
		
		return done;
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		
		// Saves the list scroll and player state on every pause.
		savePlaybackPosition();
		
		retainingConfig = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			// Each dialog section shows only when its text is non-empty. Otherwise its heading,
			// line and text are hidden. The description scroll is restored in a runnable posted to
			// the scroll view.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable10(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			AudioItem track = currentItem;
			if (track != null) {
				// Kick off the task
				if (track.getStreamType().isLive()) {
					// A live stream fetches metadata only when its uri differs from lastBadHtml.
					// Otherwise the dialog opens with empty metadata.
					if (isNewHtml(track.getUri())) {
						currentItem = track;
						StreamInfoCallback callback = new StreamInfoCallback(this, track);
						StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
						infoTask = streamInfoTask;
						streamInfoTask.execute(track.getUri());
					} else {
						updateTrackInfo(track, StreamMetadata.empty());
					}
				} else {
					currentItem = track;
					TrackInfoCallback9 callback = new TrackInfoCallback9(this, track);
					if (track.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						infoTask = assetInfoTask;
						try {
							String uri = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are the playlist folder joined with the uri, so folder
							// "audio" and uri "a.mp3" open "audio/a.mp3". An empty or null folder
							// uses the uri alone.
							String trackName = (folder == null || "".equals(folder)) ? uri : folder + "/" + uri;
							assetInfoTask.execute(getAssets().openFd(trackName));
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							currentItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoRunnable6(this, track));
							}
						}
					} else {
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
						infoTask = remoteInfoTask;
						remoteInfoTask.execute(track.getUri());
					}
				}
			} else {
				// With no item to fetch, an error runnable is posted.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable14(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenu != null) {
			SubMenu submenu = shuffleModeMenu.getSubMenu();
			if (submenu != null) {
				PlayOrder playOrder = getShuffleMode();
				int id = playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = submenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu submenu = repeatModeMenu.getSubMenu();
			if (submenu != null) {
				int id = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
				MenuItem item = submenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			
			PlaylistStatus playlistStatus = Audio121110_PlaylistManager.readStoredStatus(this);
			
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DEFAULT_EXPAND_PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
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
		retainingConfig = true;
		Object retained = super.onRetainNonConfigurationInstance();
		return retained;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (currentItem != null)
			outState.putParcelable(GETTING_TRACK_INFO, currentItem);
		
		outState.putString(LAST_BAD7_HTML, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		InterstitialAdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		
		playerType = PodcastPreferences.getStreamType(this);
		
		// Bind to AudioService
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter intnFilt = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			intnFilt.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intnFilt.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			intnFilt.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			intnFilt.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			intnFilt.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121110$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intnFilt);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intnFilt = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			intnFilt.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			intnFilt.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio121110$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intnFilt);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter intnFilt = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intnFilt.addAction("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intnFilt.addAction("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intnFilt.addAction("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intnFilt.addAction("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.ERROR");
			
			intnFilt.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio121110$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intnFilt);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio121110_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (serviceConnected || serviceBindRequested) {
			unbindService(playbackConnection);
			serviceConnected = false;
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
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		
		hideExpandProgress();
		
		InterstitialAdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	private void savePlaybackPosition() {
		// Stores the first visible row and its top offset for updateListAdapter to restore. An
		// empty list stores offset 0, and the playlist's player state and current index are stored
		// as well.
		int listIndex = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		int listTop = listView == null ? 0 : listView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private boolean hasPhoneService() {
		// A device without a TelephonyManager counts as having phone service.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered for onCreateOptionsMenu.
	 */
	private void showExpandProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	final void hideExpandProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Looks the seek bar up on each call and enables it only when the service holds this playlist.
	 * A position or duration of -1 shows as zero. While the service plays, seekBarUpdater runs
	 * again after one second. Each call sets a fresh change listener and refreshes the play/pause
	 * buttons.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					
					int position = audioService.getPosition();
					
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener12(this));
			
				updatePlayPauseButtons(Audio121110.this.audioService.isPlaying());
				
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTime(String format) {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(format);
	}

	final void setCurrentTime(String format) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(format);
	}

	final void expandPlaylist() {
		// An empty playlist with the id and modes is registered as the manager's current playlist.
		// The intent names the resource arrays and asks for a save afterwards, and the result
		// arrives as PLAYLIST_EXPANDED.
		Intent playlistIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121110_PlaylistManager.class);
		Playlist xpandedPlaylist = new PlaylistExpander(this)
			.setId("Audio121110/playlist_578173_608504_121110")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (xpandedPlaylist != null) {
			Audio121110_PlaylistManager.setCurrentPlaylist(xpandedPlaylist);
			playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121110_track_files);
			playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121110_track_titles);
			playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121110_track_descriptions);
			playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121110_track_types);
			playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121110_playlist.json");
			playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showExpandProgress();
		} else {
			// If no playlist could be built, the list is refreshed with whatever playlist the
			// activity holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(this.getListView());
		}
	}
	
	final void setTrackTitle(String trackTitle) {
		// Every title change is recorded in statusText and also refreshes the share intent.
		statusText = trackTitle;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
		if (shareProvider != null) {
			shareProvider.setShareIntent(createShareIntent());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Preferences win, with OFF as the default. valueOf throws on an unknown stored name,
			// and the fallbacks run only when there are no preferences.
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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

	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Same order as getRepeatMode, with SEQUENTIAL as the default.
			playOrder = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
	
	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.action.SAVE", null, this, Audio121110_PlaylistManager.class);
		playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121110_playlist.json");
		// The manager saves its current playlist, so the activity's playlist is set there first.
		Audio121110_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	private void loadPlaylist(long maxAgeMillis) {
		Intent playlistIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.action.LOAD", null, this, Audio121110_PlaylistManager.class);
		playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121110_playlist.json");
		playlistIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		startService(playlistIntent);
	}
	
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
				// Only the three RingtoneManager types have names.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return name;
	}

	private void setRingtone(int position, int type) {
		// Needs mounted external storage and a valid playlist item. Live streams are refused for
		// every type, and the ringtone type is refused without phone service. Otherwise
		// SetRingtoneService gets the item, folder and type.
		String state = Environment.getExternalStorageState();  
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} 
				if (item != null) {
					if (item.getStreamType().isLive()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
}
