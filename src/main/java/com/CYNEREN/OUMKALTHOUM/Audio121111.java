/*
 * Runs a list screen of audio tracks that controls a bound playback service and reacts to
 * broadcasts from that service, from the playlist manager service and from the ringtone service.
 * onCreate either builds the playlist directly from resource arrays or asks the manager to load a
 * saved copy, which arrives through the playlist receiver. onStart binds the service and registers
 * the receivers; onStop undoes both and saves an expandable playlist. User actions become intents
 * started on the playback, cache, ringtone or manager service. refreshPlayback and the receivers
 * keep the seek bar, time labels, title and play/pause buttons in step with the service. Fields
 * such as playlist, audioService, seekBar and statusText are shared with the receiver classes,
 * which read and write them directly.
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Lists one playlist built from this screen's resource arrays and drives the shared AudioService.
 * Shuffle and repeat modes are stored in the "com.CYNEREN.OUMKALTHOUM.AudioActivity" preferences. The
 * list scroll position is stored in this activity's own preferences.
 */
public class Audio121111 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by all instances; it decides whether the action bar's home button acts as up for the
	 * "list" screen.
	 */
	private static HomeUpHelper styleProvider = new HomeUpHelper();

	/**
	 * -1 means not resolved yet. onCreate fills it from ActionBarHelper, and it is then passed to
	 * the theme calls and to the app-name lookup used for sharing.
	 */
	int themeId = -1;

	private StreamType sourceType = StreamType.STREAM;
	/**
	 * State of the track info dialog. These fields are written to the saved state and read back in
	 * onCreate, so a recreated activity can show the same text again.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched. It is set before the progress dialog opens and cleared
	 * by postTrackInfo, by onDestroy or by a failed asset open.
	 */
	AudioItem pendingItem;
	String trackInfoTitle;
	/**
	 * Vertical scroll of the info dialog. It is captured only while the dialog is showing.
	 */
	int trackInfoScrollY;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Compared with a live item's URI by isNewHtml; it is saved and restored with the instance
	 * state.
	 */
	volatile String lastHtml;
	private Toast toast = null;
	/**
	 * bindRequested stops onStart from calling bindService again while a bind is already pending;
	 * onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean configChanging;
	/**
	 * List view state captured in onSaveInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner once the item is created.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu. It is true only when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Set only while the refresh action is in the menu; null means showProgress must defer.
	 */
	private MenuItem refreshItem;
	private static boolean defaultFlag = true;
	/**
	 * Switches for the context menu entries and the share action; all of them start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	private ImageView backgroundImage;
	/**
	 * When set, bindListAdapter may start track 0 once the adapter is bound. onCreate clears it.
	 */
	boolean loadPending;
	TrackInfoTask3 infoTask;
	boolean blinkVisible = false;
	/**
	 * The last text passed to setTrackTitle. It is saved across recreation and compared with the
	 * no-track string by the service receiver.
	 */
	String statusText;
	/**
	 * Created when the activity is constructed, so the runnables posted to it run on the main
	 * thread.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	PlaylistLoader pendingLoader;
	AudioService audioService;
	AudioCacheService cacheService;
	boolean syncPending;
	Playlist playlist;
	/**
	 * Added to list positions to turn them into playlist indices in click and context-menu
	 * handling.
	 */
	private int listOffset;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistLoader expandTask;
	private Audio121111$AudioServiceReceiver serviceReceiver;
	private Audio121111$SetRingtoneReceiver ringtoneReceiver;
	private Audio121111$PlaylistManagerReceiver playlistReceiver;

	private ServiceConnection playbackConnection = new PlaybackServiceConnection22(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection22(this);
	/**
	 * Started and stopped by startProgressTimer and stopProgressTimer according to the player
	 * state.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable23(this));

	/**
	 * Posted on the seek bar one second after refreshPlayback finds the service playing.
	 */
	Runnable seekTick = new ProgressRunnable22(this);

	SeekBar seekBar;

	TextView timeCurrentView;

	private TextView timeTotalView;

	private TextView trackTitleView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Builds the "listening to" text for one item. Example: title "A", artist "B", no album and
	 * year "1960" give "A (B, 1960)". With a subtitle the URI follows after a space. With no title
	 * the URI alone is used. A null item, or one with no title and no URI, yields "".
	 */
	private String describeItem(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));

				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				if (item.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				title = ((uri != null) && (uri.length() > 0)) ? item.getUri() : "";
			}
		}
		return (title.length() > 0) ? getString(R.string.listening_to, title) : "";
	}

	/**
	 * Starts the ringtone service for one playlist item after checks made in this order: external
	 * storage is mounted, a playlist exists, the index is valid and holds an item, the item is not
	 * a live stream, and for the ringtone type the device has a phone radio. Each failed check
	 * shows its own toast and starts nothing. getRingtoneTypeLabel throws for any type other than
	 * ringtone, notification or alarm.
	 */
	private void startSetRingtone(int position, int type) {
		Intent i = null;
		boolean external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (external) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (!item.getStreamType().isLive()) {
						// Only the ringtone type needs a device with a phone; notification and
						// alarm sounds are allowed without one.
						if (hasGsmPhone() || (type != RingtoneManager.TYPE_RINGTONE)) {
							i = new Intent(this, SetRingtoneService.class);
							i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
							i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
		if (i != null) {
			startService(i);
		}
	}

	/**
	 * True only for a non-null value that differs from lastHtml; a null value is not treated as
	 * new.
	 */
	boolean isNewHtml(String html) {
		boolean result = (html != null) && (!html.equals(lastHtml));
		return result;
	}

	/**
	 * Asks the playlist manager to load the saved JSON file of this screen, passing maxAgeMillis
	 * under the MAX_AGE_MILLISECS extra. Callers pass 86400000 ms (one day) or 0. Its LOADED and
	 * NOT_LOADED broadcasts are handled by Audio121111$PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.action.LOAD", null, this, Audio121111_PlaylistManager.class);
		i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121111_playlist.json");
		i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. It then
	 * restores the scroll position saved by saveListState, with 0 and 0 as defaults. If a load is
	 * pending and both the playlist and the service exist, it starts track 0 when the service is
	 * preparing, or when the service is paused on a different playlist. The flag is then cleared.
	 */
	void bindListAdapter(ListView lv) {
		if (lv != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121111);
				setListAdapter(adapter);
			}
			else {
				// The cast expects any existing adapter to be a PlaylistAdapter.
				PlaylistAdapter trAdapter = (PlaylistAdapter)adapter;
				if (trAdapter != null) {
					trAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			if (this.loadPending && (playlist != null) && (audioService != null)) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isPreparing() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				this.loadPending = false;
			}
		}
	}

	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (playOrder) {
			case SEQUENTIAL:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist and, separately, to the service's playlist. It
	 * then redraws the icon, stores the order's name under PLAYLIST_MODE and shows the toast when
	 * one is given.
	 */
	private void setShuffleMode(PlayOrder playOrder, String toast) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist current = (audioService != null) ? audioService.getPlaylist() : null;
		if (current != null) {
			current.setPlayOrder(playOrder);
			// When the activity has no playlist there is nothing to compare, so the service
			// playlist is shuffled. Otherwise it is reshuffled only if hasSameOrder reports that
			// it differs from the activity's freshly shuffled playlist.
			if ((playOrder == PlayOrder.SHUFFLE) && ((playlist != null) ? !current.hasSameOrder(playlist) : true)) {
				current.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously, so getShuffleMode reads the new value right after
				// this call.
				editor.commit();
			}
		}
		if ((toast != null) && (toast.length() > 0)) {
			showToast(toast);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			// Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
			switch (repeatMode) {
			case OFF:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the activity playlist independently, redraws the icon
	 * and stores the mode's name under REPEAT_MODE. A null or empty toast shows nothing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((toast != null) && (toast.length() > 0)) {
			showToast(toast);
		}
	}

	/**
	 * Shows exactly one of the play and pause buttons. Pause is shown only when status is true and
	 * this screen's playlist is the one the service holds. The buttons are looked up lazily
	 * because they live in the inflated controls.
	 */
	void updatePlayPauseButtons(boolean status) {
		boolean isPlaying = status ? isPlayingPlaylist() : false;

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reuses one Toast object for every message, only changing its text; null or empty text shows
	 * nothing.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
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
	 * Marks the position as current, gives the service this playlist and starts the play action
	 * for that index with auto-play off. If the service is not bound yet, it also binds with the
	 * same intent; otherwise the screen is refreshed at once. The current index is set even when
	 * there is no service.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(this.playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
				startService(intent);
				// Clearing the cached title view makes refreshPlayback rewrite the title from the
				// service's now-playing text.
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					refreshPlayback();
				}
			}
		}
	}

	private String getRingtoneTypeLabel(int type) {
		String result = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * The view is looked up lazily; when it is missing, the text is dropped.
	 */
	private void setTimeTotal(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	final void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Builds a playlist with only its id, source, the stored modes and its owner set, and
	 * publishes it as the manager's current playlist. It then asks the manager to expand it from
	 * the four resource arrays and save the result, and shows the refresh spinner until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If the builder returns null, a toast
	 * is shown and the list is rebound to the existing playlist.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121111_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander
			.setId("Audio121111/playlist_578173_608504_121111")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio121111_PlaylistManager.setCurrentPlaylist(newPlaylist);
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121111_track_files);
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121111_track_titles);
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121111_track_descriptions);
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121111_track_types);
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121111_playlist.json");
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Stores the text in statusText even when the view is missing, so it survives recreation. The
	 * share intent is rebuilt so that sharing follows the new title.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * Stored preferences take precedence: when a preferences object exists, the stored name is
	 * returned, or OFF when none is stored. The playlist and service fallbacks are reached only if
	 * getSharedPreferences returns null. valueOf throws for a stored name that is not a
	 * RepeatMode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				result = audioService.getRepeatMode();
			}
			else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Works like getRepeatMode, with SEQUENTIAL as the default and the name stored under
	 * PLAYLIST_MODE.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder result = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			result = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				result = audioService.getPlayOrder();
			}
			else {
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset so that bindListAdapter can restore the
	 * scroll, plus the playlist's player state and current index. An empty list records an offset
	 * of 0.
	 */
	private void saveListState() {
		int position = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int top = (itemView == null) ? 0 : itemView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/* Fills the track info fields from an item and the stream metadata fetched for it. */
	void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by identity and stands for no metadata.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String newline = System.getProperty("line.separator");
			// Example: item title "News" and song "Intro" give "News", a blank line, then "Intro".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online; lines for listeners,
			// peak, maximum and bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append((metadata.getStatus() != 0) ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared, so onPrepareDialog hides those rows for every item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when a cache service is present, the URI is non-empty and a file exists at the
	 * cache path for that URI.
	 */
	boolean isCached(String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getPath(uri)).exists();
	}

	/* Hands a newly loaded playlist to the service, keeping the service's current track selected. */
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service's playlist is not the activity's playlist itself and is
				// unrelated to the new one, the method returns before the service receives the new
				// playlist.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept when it still points at the item the service is
					// playing. Otherwise the new playlist is searched for that item, first as an
					// item and then by URI. Example: the service's index is 3 but its current item
					// sits at index 5 in the new playlist, which gives 5. If the item is not
					// found, -1 results and the new playlist keeps its own index.
					int position = servicePlaylist.getCurrentIndex();
					if ((position == -1) || (!AudioItem.isSameItem(servicePlaylist.getItem(position), audioService.getCurrentItem()))) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							position = newPlaylist.indexOf(item);
							if (position == -1) {
								position = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							position = -1;
						}
					}
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				// Also reached when the service holds the activity's own playlist; in that case no
				// index is carried over and only the player state is copied.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// With no service playlist, the new one is handed over without any index matching.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Starts only once the time view has been looked up; before that, the call does nothing.
	 */
	void startProgressTimer() {
		if ((progressTimer != null) && (timeCurrentView != null)) {
			progressTimer.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
		if (timeCurrentView != null) {
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The seek bar is found lazily, and the elapsed label is reset even when no seek bar exists.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Reads both modes back from preferences, so the icons match what is stored.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport controls and the shuffle and repeat boxes. Play gives this playlist to
	 * the service with the current index, or 0 without a playlist. Prev and next go to the service
	 * only when it holds this playlist; otherwise they move the local current index and redraw the
	 * list without playing.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(this.playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders, each with its own toast.
				PlayOrder playOrder = getShuffleMode();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
				// with its own toast.
				final RepeatMode repeatMode = getRepeatMode();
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

	/**
	 * The menu item id holds the list position and the group id selects the action; listOffset
	 * turns the position into a playlist index. Groups 1 to 4 and 6 are added by
	 * onCreateContextMenu, and groups 11 to 19 are handled here as well. Unknown groups and an id
	 * of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String toShare = describeItem(audioItem);
							if (toShare.length() == 0) {
								// Falls back to sharing the app name when the item has neither a
								// title nor a URI.
								toShare = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, toShare);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getStreamType().isLive();
						// The item is stored for onPrepareDialog, which starts the fetch when the
						// progress dialog opens.
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
						AudioCacheService cache = cacheService;
						if (cache != null) {
							// Groups 11 and 12 differ only in the third argument, which matches
							// the AUTOPLAY extra, true or false, sent when no cache service is
							// bound.
							cache.startDownload(audioItem.getUri(), false, true);
						}
						else {
							Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							startService(i);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
						AudioCacheService cache = cacheService;
						if (cache != null) {
							cache.startDownload(audioItem.getUri(), false, false);
						}
						else {
							Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
							startService(i);
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					AudioCacheService cache = cacheService;
					if (cache != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							cache.deleteItem(audioItem.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				if ((audioService != null) && (playlist != null)) {
					// Pause, stop and rewind act only when the service plays this playlist and the
					// chosen row is its current track.
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null)) {
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean changed = false;
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							// The cached length is set to 0 for the row whether or not it is
							// current, but only when a cache service exists; only the current
							// track is also seeked to 0. The list is redrawn only when something
							// changed.
							cacheService.setLength(playlist.getItemUri(position), 0);
						}
						changed = true;
					}
					else {
						if (cacheService != null) {
							cacheService.setLength(playlist.getItemUri(position), 0);
							changed = true;
						}
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						AudioCacheService cache = cacheService;
						if (cache != null) {
							cache.cancelDownload(audioItem.getUri());
						}
						else {
							// Without a bound cache service, a DELETE intent is sent to the cache
							// service instead of calling cancelDownload.
							Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							startService(i);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Sets up the layout and the controls, restores the dialog and title state, then decides where
	 * the playlist comes from. When the manager is not loading, an expandable playlist is loaded
	 * from the saved file; otherwise a playlist is built directly from the resource arrays and
	 * bound. When the manager is loading, only the refresh flags and the spinner are restored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView track = (TextView) inflated.findViewById(R.id.track_title);
				if (track != null) {
					// parseColor throws IllegalArgumentException for a bad color string; it is
					// caught so the title keeps its default color.
					try {
						track.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) { }
				}
			}
		}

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

		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, styleProvider.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121111_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB color: alpha 0x7F, about half opaque, over the grey 0x333333.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			// True when a dialog was showing or a fetch was pending before recreation.
			trackInfoPending = showingTrackInfo || (pendingItem != null);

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

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		this.loadPending = false;

		// When the manager reports it is loading, no second load is requested here.
		if (!Audio121111_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121111_track_types, R.array.Audio121111_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The age value is one day (86400000 ms), or 0 when track info was showing or
				// pending.
				loadPlaylist(((!showingTrackInfo) && (!trackInfoPending)) ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistExpander(this)
					.setId("Audio121111/playlist_578173_608504_121111")
					.fromResources(this, R.array.Audio121111_track_files, R.array.Audio121111_track_titles, R.array.Audio121111_track_descriptions, R.array.Audio121111_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				bindListAdapter(lv);
			}
		}
		else {
			// Without saved state the expandable flags are recomputed; with saved state they were
			// restored above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio121111_track_types, R.array.Audio121111_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio121111_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Item ids carry the raw list position, which onContextItemSelected offsets again by
	 * listOffset. The track info entry needs a non-null item, the ringtone entry needs a phone
	 * radio, and an invalid index adds no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adapterInfo.position + listOffset;
		if (this.playlist != null) {
			if (playlist.isValidIndex(position)) {
				final AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasGsmPhone()) {
					menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * The view of the track info dialog is kept in trackInfoView, so onPrepareDialog can fill it
	 * and onSaveInstanceState can read its scroll.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new PlaybackClickListener(this))
					.setOnCancelListener(new PlaybackCancelListener(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Connects the share provider to the current share intent and keeps it so setTrackTitle can
	 * update it, then adds the default menu. The refresh item is kept only when needRefreshAction
	 * is set, and a spinner requested before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		MenuItem share = null;
		if (shareProviderEnabled) {
			share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) share.getActionProvider();
				shareActionProvider = actionProvider;
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info fetch and drops the references to the pending item, the service and
	 * the background drawables.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			//noinspection deprecation
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Indices that are negative after the offset are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
		// The scroll position is saved first, so the rebound list can return to it after the
		// expansion.
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		// The repeat choices take effect only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		if (!result) {
			result = ActionBarHelper.handleMenuItem(this, item);
		}
		return result ? result : super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position and the player state on every pause.
	 */
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		saveListState();
		configChanging = false;
	}

	/**
	 * Called each time a dialog is shown. For track info, each section with text is shown, and
	 * each empty one is hidden along with its heading and divider; a description also posts
	 * ScrollToLastRunnable. For the progress dialog it starts the fetch: a live item whose URI
	 * differs from lastHtml gets a stream info task, and a repeated live URI posts empty metadata
	 * at once. An asset is opened from the playlist folder, and any other item gets a remote info
	 * task. With no pending item, NoItemPoster is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						title.setText(trackInfoTitle);
					}
					else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView desc = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (desc != null) {
						desc.setText(trackInfoDescription);
						desc.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToLastRunnable(this, scrollView));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (desc != null) {
						desc.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.getStreamType().isLive()) {
					String html = item.getUri();
					if (isNewHtml(html)) {
						pendingItem = item;
						PlaybackEventListener callback = new PlaybackEventListener(this, item);
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						infoTask = streamTask;
						streamTask.execute(new String[] { item.getUri() } );
					}
					else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				}
				else {
					pendingItem = item;
					AssetCallback callback = new AssetCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						infoTask = assetTask;
						try {
							String filename = item.getUri();
							if (playlist == null) {
								throw new IOException("No playlist");
							}
							String folder = playlist.getFolder();
							// Example: folder "audio" and file "a.mp3" give "audio/a.mp3"; a null
							// or empty folder leaves the file name as it is.
							String uri = ((folder != null) && (!"".equals(folder))) ? folder + "/" + filename : filename;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(uri) });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackStartRunnable(this, item));
							}
						}
					}
					else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						infoTask = remoteTask;
						remoteTask.execute(new String[] { item.getUri() } );
					}
				}
			}
			else {
				if (handler != null) {
					handler.post(new NoItemPoster(this));
				}
			}
		}
	}

	/**
	 * Each time the menu is shown, checks the radio items that match the stored shuffle and repeat
	 * modes; an unknown repeat mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu != null) {
				PlayOrder playOrder = getShuffleMode();
				int radio = (playOrder == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem radioItem = submenu.findItem(radio);
				if (radioItem != null) {
					radioItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int radio;
				switch (repeatMode) {
				case OFF:
					radio = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					radio = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					radio = R.id.repeat_mode_all;
					break;
				default:
					radio = R.id.repeat_mode_off;
					break;
				}
				MenuItem radioItem = submenu.findItem(radio);
				if (radioItem != null) {
					radioItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, a restart repeats the step named by the stored status: EXPANDED
	 * runs a new expansion and SAVED loads the file with the one-day value. Other statuses do
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus status = Audio121111_PlaylistManager.readStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * The list state is kept until onResume applies it.
	 */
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
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state, the pending item, the dialog text, the menu flags and the title, which
	 * onCreate reads back under the same keys. The scroll offset is written only while the info
	 * dialog is showing; otherwise onCreate reads the default 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback service unless it is bound or a bind is pending, and registers each of
	 * the three receivers once, with the fields serving as registered markers. It then refreshes
	 * the controls from the service.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);

		this.sourceType = PodcastPreferences.getStreamType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// The bind intent carries the START action and player type 0.
			Intent serviceIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, Audio121111.this.playbackConnection, BIND_AUTO_CREATE);
		}

		if (serviceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Audio121111$AudioServiceReceiver(this);
			if (serviceReceiver != null) {
				registerReceiver(Audio121111.this.serviceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio121111$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio121111$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		refreshPlayback();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the expand task,
	 * unbinds and unregisters. The cached title and seek bar views are dropped so they are looked
	 * up again after a restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio121111_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		if (serviceBound || bindRequested) {
			// Unbinds when bound or when a bind is still pending. Clearing both flags lets the
			// next onStart bind again.
			unbindService(playbackConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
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
		hideProgress();
		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	/**
	 * Publishes the activity's playlist as the manager's current playlist and asks the manager to
	 * save it to the same JSON file that loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.action.SAVE", null, this, Audio121111_PlaylistManager.class);
		i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121111_playlist.json");
		Audio121111_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	/**
	 * Ends the pending fetch and posts the item and metadata to
	 * AudioActivity120TrackLoadedRunnable on the main thread.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new AudioActivity120TrackLoadedRunnable(this, item, metadata));
		}
	}

	/**
	 * False with no service or no playlist. Otherwise it is true when isSamePlaylist matches this
	 * screen's playlist with the service's playlist. The receivers use it to ignore broadcasts
	 * about other playlists.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;
		if (audioService != null) {
			result = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
		}
		return result;
	}

	/**
	 * True for any phone type other than none, and also when no telephony manager is available.
	 */
	private boolean hasGsmPhone() {
		boolean result = false;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			result = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		else {
			result = true;
		}

		return result;
	}

	/**
	 * The text comes from the service's now-playing text, plus the item's URI when the item shows
	 * it. Failing that it comes from the playlist's selected item, and failing that from the app
	 * name; the no-track placeholder is skipped. Example: now playing "Song" with the URI shown
	 * gives the listening_to text for "Song", a space, then the URI.
	 */
	private Intent createShareIntent() {
		Intent intent = null;

		String toShare = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track))) {
				toShare = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri()) {
				if (toShare.length() > 0) {
					toShare += " ";
				}
				toShare += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			toShare = describeItem(playlist.getCurrentItem());
		}
		if (toShare.length() == 0) {
			toShare = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, toShare);

		return intent;
	}

	/**
	 * Without the refresh item, the request is remembered in startProgressWhenReady and replayed
	 * by onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also cancels any deferred request, so a later menu creation does not show the spinner.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * When the service holds this playlist, copies duration, position and title from the service
	 * into the seek bar and labels; otherwise it disables the seek bar. The seek bar's maximum is
	 * the duration, so position and duration share one unit, and -1 from the service shows 0:00.
	 * While playing, seekTick is posted once after 1000 ms. The seek bar is looked up again each
	 * time because onStop clears it.
	 */
	final void refreshPlayback() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					}
					else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekTick, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh, and the buttons follow the
				// service's playing state.
				seekBar.setOnSeekBarChangeListener(new AudioActivity120SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

}
