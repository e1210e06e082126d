/*
 * Shows a fixed list of audio tracks with transport controls, a seek bar, shuffle and repeat
 * indicators, share and refresh actions, and a per-track context menu, and drives playback through
 * AudioService. The service is bound in onStart and unbound in onStop. Three receivers, registered
 * over the same span, call back into package-visible members such as setTrackTitle, refreshSeekBar
 * and populateList. The playlist is either built directly from resource arrays or, when the track
 * types make it expandable, obtained from Audio121162_PlaylistManager through LOAD, EXPAND and
 * SAVE intents whose outcome returns as broadcasts. Shuffle and repeat modes live in shared
 * preferences and are copied onto both the activity's playlist and the service's playlist.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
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

import java.io.File;
import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

public class Audio121162 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by all instances. onCreate asks it whether the action bar shows the Up button for the
	 * "list" screen.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();

	private static boolean flagEnabled = true;
	/**
	 * Feature switches read by onCreateContextMenu, which adds an entry only when its switch is
	 * on, and by onContextItemSelected, which ignores a selection whose switch is off. All four
	 * start enabled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share item is wired to shareProvider or removed
	 * from the menu.
	 */
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareProvider;

	boolean blinkVisible = false;

	// Handler for UI requests sync
	private final Handler handler = new Handler();

	// Receivers and service connections
	private Audio121162$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver field is non-null exactly while it is registered. onStart creates and
	 * registers a receiver only when its field is null, and onStop unregisters it and sets the
	 * field back to null.
	 */
	private Audio121162$SetRingtoneReceiver setRingtoneReceiver;
	private Audio121162$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Passed to bindService by onStart and playTrack and to unbindService by onStop, so every bind
	 * and unbind uses this one connection object.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection11(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection34(this);

	// Track info tasks
	private CacheSyncTask16 metadataTask;
	/**
	 * The track-info task started by onPrepareDialog(3). updateTrackInfo clears it when results
	 * arrive, and onDestroy cancels it.
	 */
	TrackInfoTask3 infoTask;
	private View trackInfoView;
	/**
	 * The track whose info is being fetched. The context menu sets it before showDialog(3),
	 * onPrepareDialog(3) reads it, and it survives recreation under the GettingTrackInfo key.
	 */
	AudioItem pendingItem;
	/**
	 * Compared by hasNewHtml and kept across recreation under LastBad7Html. Being volatile, a
	 * write made on one thread is visible to reads on another.
	 */
	volatile String lastMetadataHtml;

	/**
	 * startBlinking starts this ticker while playback is paused. stopBlinking stops it and makes
	 * the current-time label visible again.
	 */
	ProgressTimer seekTicker = new ProgressTimer(new BlinkTask4(this));
	/**
	 * Posted on the seek bar one second after refreshSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressTickerAlt(this);

	/**
	 * -1 means the theme is not yet resolved, in which case onCreate asks ActionBarHelper for it.
	 * The value is reused for action bar theming and for the app name in share text.
	 */
	int themeIndex = -1;

	// Service communication
	AudioService audioService;
	boolean cacheServiceConnected;
	/**
	 * The connected cache service, or null. When it is null, the download and delete context
	 * actions start AudioCacheService with an intent instead, and isCached answers false.
	 */
	AudioCacheService cacheService;
	/**
	 * Cached seek bar view. onStop sets it to null, and refreshSeekBar looks it up again on every
	 * call.
	 */
	SeekBar seekBar;
	private StreamType streamType = StreamType.STREAM;
	/**
	 * Created on first use by showToast and then reused, so each new message replaces the text of
	 * the same toast rather than creating another.
	 */
	private Toast statusToast = null;
	/**
	 * serviceConnected and bindRequested together guard the binding. onStart binds only when both
	 * are false, and onStop unbinds when either is true and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	/**
	 * File name sent with every LOAD, EXPAND and SAVE request, so all three refer to the same
	 * stored playlist.
	 */
	private static final String SAVE_PLAYLIST_FILENAME = "Audio121162_playlist.json";

	// State
	private boolean retainingConfig;
	/**
	 * The activity's own playlist, null until it is built or delivered by the playlist manager.
	 * isPlayingPlaylist compares it with the service's playlist through isSamePlaylist rather than
	 * by reference.
	 */
	Playlist playlist;
	PlaylistLoader loader;
	/**
	 * Added to list adapter positions to turn them into playlist indexes in the context menu and
	 * list click handlers.
	 */
	private int playlistOffset;
	/**
	 * When true, the next populateList call that finds both a playlist and the service may start
	 * track 0, and it then clears the flag. onCreate sets it to false.
	 */
	boolean pendingRestore;
	/**
	 * Keeps the refresh item in the options menu. It is set when the playlist is expandable and
	 * restored from instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * The refresh item while the menu shows it, otherwise null. progressPending records a spinner
	 * request made before the menu existed, so onCreateOptionsMenu can apply it later.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	/**
	 * True while the track info dialog is shown. It is saved across recreation and, together with
	 * pendingItem, makes onCreate load the playlist with a zero max age.
	 */
	boolean showingTrackInfo;
	/**
	 * Computed from the track type and file arrays. An expandable playlist is loaded, refreshed
	 * and saved through the playlist manager, and onRestart and onStop act only when this is set.
	 */
	private boolean playlistIsExpandable;
	/**
	 * List scroll state from onSaveInstanceState or onRestoreInstanceState. It is applied once in
	 * onResume and then cleared.
	 */
	private Parcelable listState;

	// Controls
	private ImageButton playButton;
	/**
	 * Control views are looked up lazily by their setters and then cached. playTrack and onStop
	 * set trackTitleView back to null, forcing a fresh lookup and title.
	 */
	private ImageButton pauseButton;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageView backgroundImage;

	/**
	 * The last text given to setTrackTitle. Receivers compare it with the no_track string, and it
	 * is saved as StatusText and shown again by onCreate.
	 */
	String statusText;

	/**
	 * Sections of the track info dialog. applyStreamMetadata fills them, onPrepareDialog(2) shows
	 * each non-empty one and hides the empty ones, and onSaveInstanceState keeps them across
	 * recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, captured by onSaveInstanceState only while the
	 * dialog is showing.
	 */
	int trackInfoScrollY;

	private int lastRotation = -1;

	/**
	 * Builds the "listening to" text for a track. With a title, the non-empty artist, album and
	 * year follow in parentheses: title "Song", artist "A", year "1960" gives "Song (A, 1960)".
	 * Without a title the URI stands in. A null track, or one with no title and no URI, gives "".
	 */
	private String buildTrackDescription(AudioItem currentTrack) {
		String description = "";
		if (currentTrack != null) {
			description = currentTrack.getTitle();
			// Without a title, the URI is used alone, with no artist, album or year added; a null
			// or empty URI leaves the description empty.
			if (description == null || description.length() <= 0) {
				description = currentTrack.getUri();
				if (description != null && description.length() > 0) {
					description = currentTrack.getUri();
				} else {
					description = "";
				}
			} else {
				String extra1 = currentTrack.getArtist();
				String extra2 = currentTrack.getAlbum();
				String extra3 = currentTrack.getYear();
				boolean showExtra1 = extra1 != null && extra1.length() > 0;
				boolean showExtra2 = extra2 != null && extra2.length() > 0;
				boolean showExtra3 = extra3 != null && extra3.length() > 0;
				// Only non-empty parts are joined with ", " inside one pair of parentheses. With
				// only album "B" the result is "Song (B)", and with no parts at all no parentheses
				// are added.
				if (showExtra1 || showExtra2 || showExtra3) {
					description += " (";
					if (showExtra1) {
						description += extra1;
						if (showExtra2) {
							description += ", " + extra2;
						}
						if (showExtra3) {
							description += ", " + extra3;
						}
					} else if (showExtra2) {
						description += extra2;
						if (showExtra3) {
							description += ", " + extra3;
						}
					} else if (showExtra3) {
						description += extra3;
					}
					description += ")";
				}
				// An item that shows its URI has it appended after a space: title "Song", no other
				// parts and URI "u" give "Song u".
				if (currentTrack.showsUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += currentTrack.getUri();
				}
			}
		}
		// An empty description returns "" instead of the listening_to text, so callers can fall
		// back to their own wording.
		return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
	}

	/**
	 * Asks SetRingtoneService to make the playlist item at position the ringtone, notification or
	 * alarm sound named by type, a RingtoneManager constant. It shows a toast and starts nothing
	 * when external storage is not mounted, when there is no playlist or no valid item, or when
	 * the item is a live stream. onStart registers setRingtoneReceiver for the service's
	 * RINGTONE_SET and ERROR actions.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An invalid position leaves item null, which leads to the could-not-get-item
				// toast rather than an exception.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getStreamType().isLive()) {
						Toast
								.makeText(
										this,
										getString(R.string.unable_to_set_live_stream,
												getSoundTypeName(type)),
										Toast.LENGTH_LONG).show();
					} else {
						// A ringtone is set only when hasNoGsmPhone() returns true, which it does
						// unless the TelephonyManager reports PHONE_TYPE_NONE. Otherwise the wifi
						// toast is shown and the method returns.
						if (!hasNoGsmPhone()
								&& type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Audio121162_PlaylistManager to load the saved playlist file, passing maxAgeMillis as
	 * MAX_AGE_MILLISECS; callers pass 86400000 (one day) or 0. PLAYLIST_LOADED makes the receiver
	 * adopt the manager's current playlist, and PLAYLIST_NOT_LOADED makes it call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent playlistIntent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.action.LOAD", null, this,
				Audio121162_PlaylistManager.class);
		playlistIntent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				SAVE_PLAYLIST_FILENAME);
		playlistIntent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistIntent);
	}

	/**
	 * Shows the playlist in the list. The first call creates a PlaylistAdapter, and later calls
	 * hand the existing adapter the new playlist. It then restores the scroll position stored by
	 * saveListPosition and, if pendingRestore is set, may start playback. A null listView makes it
	 * do nothing.
	 */
	void populateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio121162));
			} else {
				PlaylistAdapter trackAdapter = (PlaylistAdapter) getListAdapter();
				if (trackAdapter != null) {
					trackAdapter.setPlaylist(playlist);
				}
			}

			// Restore the previous scroll position.
			SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
			if (settings != null) {
				// Both default to 0, so the list opens at its first row when no position was
				// stored.
				int listPosition = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listPosition, listTop);
			}

			// The restore runs only once both a playlist and the service exist; otherwise
			// pendingRestore stays set so a later call can still act on it.
			if (pendingRestore && playlist != null && audioService != null) {
				boolean servicePlayingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 is started only when the service is stopped, or paused on a different
				// list. A paused session of this same list is left alone.
				if (audioService.isStopped()
						|| (audioService.isPaused() && !servicePlayingThisList)) {
					playTrack(0);
				}
				pendingRestore = false;
			}
		}
	}

	/**
	 * Fills the track info fields for a live stream. StreamMetadata.empty() is compared by
	 * reference, so only that shared instance counts as having no metadata. With a song title, a
	 * blank line separates the item title from the song title. The shoutcast section puts online
	 * state, listeners, peak, maximum and bitrate on separate lines. Artist, album and year are
	 * always cleared, so onPrepareDialog hides those sections.
	 */
	void applyStreamMetadata(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online, and zero as offline.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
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
	 * Called when a track-info fetch finishes. It clears infoTask and pendingItem so the fetch
	 * counts as done, then posts a TrackReadyTask through handler. Posting makes the task run on
	 * the thread that created the activity, even when this is called from a background task's
	 * callback.
	 */
	void updateTrackInfo(AudioItem item, StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackReadyTask(this, item, metadata));
		}
	}

	/**
	 * Applies order to the activity's playlist and to the service's playlist, stores it as
	 * PLAYLIST_MODE, and shows toastMsg when it is non-empty.
	 */
	private void setShuffleMode(PlayOrder order, String toastMsg) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled only when there is no activity playlist or
				// hasSameOrder reports that its order differs from the freshly shuffled activity
				// playlist.
				if (playlist == null || !audioServicePlaylist.hasSameOrder(playlist)) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(order);
		// Stored in the same AudioActivity preferences that getShuffleMode reads, so the choice
		// outlives the activity. commit writes synchronously.
		SharedPreferences settings = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", Activity.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon. Nothing happens if the layout has no
	 * shuffle indicator.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (order) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * OFF and any unlisted mode show the off icon; ONE_TRACK and ALL_TRACKS each have their own
	 * icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets mode on the service and on the activity's playlist, redraws the indicator, stores the
	 * mode as REPEAT_MODE for getRepeatMode, and shows toastMsg when it is non-empty.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", Activity.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Shows exactly one of the play and pause buttons. Pause appears only when isPlaying is true
	 * and the service is playing this activity's list, so isPlaying true with another list loaded
	 * still shows play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPlayButton = !isPlaying || !isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPlayButton) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPlayButton) {
				pauseButton.setVisibility(View.GONE);
			} else {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Whether the given URI has a file in the audio cache.
	 */
	boolean isCached(String uri) {
		// The cache path for the URI comes from cacheService.getPath. A missing service or an
		// empty URI answers false without touching the file system.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * True for a non-null string that differs from lastMetadataHtml. onPrepareDialog(3) passes a
	 * live item's URI and fetches stream info only when this returns true.
	 */
	boolean hasNewHtml(String html) {
		return html != null && !html.equals(lastMetadataHtml);
	}

	/**
	 * Starts the playlist item at index in AudioService. The item is read from the list adapter,
	 * so populateList must already have set one. index is used both as the playlist index and as
	 * the adapter position.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// The service receives the activity's playlist before the play intent, so TRACK_INDEX
			// refers to this list.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
					index);
			startService(startIntent);
			trackTitleView = null; // force correct track title to be loaded
			// Without a connection, the service is bound using the same intent. When it is already
			// connected, the seek bar and title are refreshed at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected in it.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// PlaylistManagerReceiver assigns activity.playlist before calling this, so there playlist
		// and newPlaylist are the same object, and the equals test asks whether the service
		// already holds it. In that case only the player state is copied. When the service has no
		// playlist, newPlaylist is handed over unchanged.
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				if (!audioPlaylist.equals(playlist)) {
					// The service's list has a different identity, so it is left in place and
					// setPlaylist is never reached.
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if it still points at the service's
					// current item. Otherwise the current item is searched for in newPlaylist,
					// first as an item and then by URI. For example, if index 3 holds a different
					// item and the current item is found by URI at 5, index 5 is selected.
					int trackIndex = audioPlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.isSameItem(audioPlaylist.getItem(trackIndex),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// A -1 from both searches fails isValidIndex and leaves newPlaylist's own
					// current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's player state onto the new playlist before it is handed
				// over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast
						.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts. Any other value throws
	 * IllegalArgumentException; setAsSound is only called with the three listed types.
	 */
	private String getSoundTypeName(int type) {
		String typeName;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return typeName;
	}

	private void setTimeTotal(String duration) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(duration);
		}
	}

	final void setTimeCurrent(String duration) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(duration);
		}
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays and save it
	 * afterwards. The newly built playlist is registered with setCurrentPlaylist before the EXPAND
	 * intent is sent. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
	 * reaches the receiver.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio121162_PlaylistManager.class);

		// This local shadows the playlist field, so the activity keeps its current list until the
		// receiver adopts the manager's playlist on PLAYLIST_EXPANDED. The failure branch
		// therefore repopulates the list from the old field.
		Playlist playlist = new PlaylistExpander(this)
			.setId("Audio121162/playlist_578173_608504_121162")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();

		if (playlist != null) {
			Audio121162_PlaylistManager.setCurrentPlaylist(playlist);
			// Only resource ids are sent. These are the same four arrays that onCreate uses to
			// build a non-expandable playlist.
			playlistIntent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio121162_track_files);
			playlistIntent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio121162_track_titles);
			playlistIntent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio121162_track_descriptions);
			playlistIntent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio121162_track_types);
			playlistIntent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				SAVE_PLAYLIST_FILENAME);
			// Because of this flag, the receiver's expanded branch does not call savePlaylist,
			// unlike its loaded branch.
			playlistIntent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			startService(playlistIntent);
			showRefreshProgress();
		} else {
			Toast
				.makeText(
						this,
						R.string.unable_to_expand_playlist,
						Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	/**
	 * Records trackTitle in statusText even when the title view cannot be found, so receivers and
	 * onSaveInstanceState still see it. The share intent is renewed so sharing follows the current
	 * track.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
		if (shareProvider != null) {
			shareProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * Get the current repeat mode.
	 *
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", Activity.MODE_PRIVATE);
		if (settings != null) {
			// Falls back to OFF when the key is absent. valueOf either returns a constant or
			// throws, so the playlist, service and OFF fallbacks below run only when
			// getSharedPreferences returns null; a stored string that is not a RepeatMode name
			// throws IllegalArgumentException.
			repeatMode = RepeatMode.valueOf(settings.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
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

	/**
	 * Get the current shuffle mode.
	 *
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
		SharedPreferences settings = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", Activity.MODE_PRIVATE);
		if (settings != null) {
			// Follows the same rule as getRepeatMode: PLAYLIST_MODE defaults to SEQUENTIAL, and
			// the later fallbacks apply only when there is no preferences object.
			order = PlayOrder.valueOf(settings.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Retains the current playlist position and top offset.
	 */
	private void saveListPosition() {
		// Records the index of the first visible row and its top edge in pixels. A row scrolled
		// partly off the top has a negative top, which setSelectionFromTop in populateList
		// reapplies exactly.
		int listPosition = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so the stored offset is 0.
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listPosition);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Decides whether AudioServiceReceiver handles a broadcast and whether prev and next go to the
	 * service. It is true only with a service reference, a playlist, and isSamePlaylist between
	 * them.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Does nothing until setTimeCurrent has looked up timeCurrentView. Otherwise it stops the
	 * ticker and forces the label to VISIBLE, whatever state the ticker left it in.
	 */
	void stopBlinking() {
		if (seekTicker != null && timeCurrentView != null) {
			seekTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true unless a TelephonyManager exists and reports PHONE_TYPE_NONE. A device with any
	 * phone type, or with no telephony service object, gives true.
	 */
	private boolean hasNoGsmPhone() {
		boolean hasGsmPhone = true;
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telManager != null && telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			hasGsmPhone = false;
		}
		return hasGsmPhone;
	}

	/**
	 * Builds the share text in order of preference. First comes the service's now-playing text,
	 * unless it is the no_track string, plus the item's URI when the item shows it. Next comes the
	 * activity playlist's current item through buildTrackDescription, and last a listening_to line
	 * naming the app.
	 */
	private Intent createShareIntent() {
		String status = "";

		// hasTrack decides the source even if the text then turns out empty; in that case only the
		// URI or the app-name fallback remains.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0) {
				if (!trackTitle.equals(getString(R.string.no_track))) {
					status = getString(R.string.listening_to, trackTitle);
				}
			}
			AudioItem trackInfo = audioService.getCurrentItem();
			if (trackInfo != null) {
				if (trackInfo.showsUri()) {
					if (status.length() > 0) {
						status += " ";
					}
					status += trackInfo.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			status = buildTrackDescription(playlist.getCurrentItem());
		}

		if (status.length() == 0) {
			status = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, status);

		return shareIntent;
	}

	/**
	 * Swaps the refresh item for an indeterminate spinner. With no menu item yet, progressPending
	 * keeps the request for onCreateOptionsMenu, and it is saved across recreation.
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
	 * Keeps the cached seek bar if there is one and only zeroes the progress and the time label.
	 * The receiver calls this when the player stops.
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
	 * Clears progressPending even when there is no menu item, so an old request is not applied
	 * later by onCreateOptionsMenu.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Brings the seek bar, times, title and buttons in line with the service. The view is looked
	 * up every time because onStop clears the cached field. When the service is not playing this
	 * list, the bar is disabled and nothing else changes.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The bar's range is the track duration, so positions from the service and
					// from POSITION_CHANGED broadcasts are set as progress directly.
					seekBar.setMax(audioService.getDuration());
					// trackTitleView is null after playTrack or onStop, which makes this the point
					// where the title is reloaded from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					// -1 means there is no position, so the bar and label show 0 and 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// Update the SeekBar every second.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new SeekBarListener20 is attached on each call, replacing the earlier one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener20(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Registers the activity's playlist as the manager's current playlist before starting SAVE, so
	 * that object is the one written under SAVE_PLAYLIST_FILENAME. It is called after a load and
	 * from onStop.
	 */
	final void savePlaylist() {
		Intent playlistIntent = new Intent(
			"com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.action.SAVE", null, this,
			Audio121162_PlaylistManager.class);
		playlistIntent.putExtra(
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
			SAVE_PLAYLIST_FILENAME);
		Audio121162_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	void startBlinking() {
		if (seekTicker != null) {
			seekTicker.start();
		}
	}

	/**
	 * The indicators reflect the stored preferences rather than the playlist object, so they agree
	 * with getShuffleMode and getRepeatMode.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Handle results returned to this Activity by other Activity started with startActivityForResult()
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The ad manager is told before super.onBackPressed, which finishes the activity.
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the activity's playlist to the service and starts its current
					// index, or 0 when there is no playlist. Unlike playTrack, it neither binds
					// nor refreshes the seek bar.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					startIntent
							.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", trackIndex);
					startIntent.putExtra(
							"com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
							0);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this list, prev and next are sent to the service.
				// Otherwise only the activity playlist's cursor moves and the list is redrawn, and
				// no intent reaches the service.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder shuffleMode = getShuffleMode();
				// Toggles between the two orders, reading the stored mode rather than the
				// playlist's.
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(
							PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(
							PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
				// the new mode.
				switch (repeatMode) {
					case OFF: {
						setRepeatMode(
								RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(
								RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(
								RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// These group ids must match the ones in onCreateContextMenu, which adds only groups 1 to
		// 4 and 6.
		final int gidSetAsRingtone = 1;
		final int gidSetAsNotification = 2;
		final int gidSetAsAlarm = 3;
		final int gidShare = 4;
		final int gidTrackInfo = 6;
		final int gidDownloadAndPlay = 11;
		final int gidDownload = 12;
		final int gidCancelDownload = 13;
		final int gidPlay = 14;
		final int gidResume = 15;
		final int gidPause = 16;
		final int gidStop = 17;
		final int gidResetPosition = 18;
		final int gidRemoveDownload = 19;
		boolean value;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int index = playlistOffset + itemId;
			switch (item.getGroupId()) {
				case gidSetAsRingtone: {
					// Each sound type checks its switch again here, so a disabled entry does
					// nothing even when selected.
					if (ringtoneEnabled) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case gidSetAsNotification: {
					if (notificationEnabled) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case gidSetAsAlarm: {
					if (alarmEnabled) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case gidShare: {
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem trackInfo = playlist
									.getItem(index);
							if (trackInfo != null) {
								// Shares the selected row's track, not the playing one. An empty
								// description falls back to the app name, as createShareIntent
								// does.
								String status = buildTrackDescription(trackInfo);
								if (status.length() == 0) {
									status = getString(R.string.listening_to,
											ActionBarHelper.getAppName(this, themeIndex));
								}
								shareIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, status);
							} else {
								Toast.makeText(
												this,
												R.string.error_could_not_get_selected_item,
												Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
											R.string.error_no_playlist,
											Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				}
				case gidTrackInfo: {
					if (playlist != null) {
						AudioItem trackInfo = playlist.getItem(index);
						if (trackInfo != null) {
							trackInfo.getStreamType().isLive();
							// Stored before showDialog(3) because onPrepareDialog(3) reads
							// pendingItem to start the fetch and posts an error toast when it is
							// null.
							pendingItem = trackInfo;
							showDialog(3);
						}
					}
					break;
				}
				case gidDownloadAndPlay: {
					if (playlist != null) {
						AudioItem trackInfo = playlist.getItem(index);
						// Only cacheable, non-live items are downloaded. With the cache service
						// connected the call is direct; otherwise an AudioCacheService DOWNLOAD
						// intent carries the URI. The last startDownload argument takes the same
						// value as that intent's AUTOPLAY extra.
						if (trackInfo != null && trackInfo.isCacheable()
								&& !trackInfo.getStreamType().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(
										trackInfo.getUri(), false, true);
							} else {
								Intent startIntent = new Intent(
										"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								startIntent.putExtra(
										"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
										trackInfo.getUri());
								startIntent.putExtra(
										"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY",
										true);
								startService(startIntent);
							}
						}
					}
					break;
				}
				case gidDownload: {
					if (playlist != null) {
						AudioItem trackInfo = playlist.getItem(index);
						if (trackInfo != null && trackInfo.isCacheable()
								&& !trackInfo.getStreamType().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(
										trackInfo.getUri(), false, false);
							} else {
								Intent startIntent = new Intent(
										"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								startIntent.putExtra(
										"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
										trackInfo.getUri());
								startIntent.putExtra(
										"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY",
										false);
								startService(startIntent);
							}
						}
					}
					break;
				}
				case gidCancelDownload: {
					// Cancelling needs the connected cache service; without it, the selection is
					// ignored.
					if (playlist != null && cacheService != null) {
						AudioItem trackInfo = playlist.getItem(index);
						if (trackInfo != null) {
							cacheService.cancelDownload(trackInfo.getUri());
						}
					}
					break;
				}
				case gidPlay: {
					// Play and resume both start the row through playTrack.
					playTrack(index);
					break;
				}
				case gidResume: {
					playTrack(index);
					break;
				}
				case gidPause: {
					if (audioService != null && playlist != null) {
						// Pause and stop act only on the row the service is currently playing from
						// this list; any other row is ignored.
						boolean isPlayingSelectedTrack = playlist.isSamePlaylist(
								audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isPlayingSelectedTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(
									audioService.getPauseAction(), null,
									this, audioService.getClass()));
						}
					}
					break;
				}
				case gidStop: {
					if (audioService != null && playlist != null) {
						boolean isPlayingSelectedTrack = playlist.isSamePlaylist(
								audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isPlayingSelectedTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(
									audioService.getStopAction(), null, this,
									audioService.getClass()));
						}
					}
					break;
				}
				case gidResetPosition: {
					// Seeks to 0 when the row is the playing track, and calls setLength(uri, 0)
					// when the cache service is connected. The list is redrawn only if one of
					// these happened.
					if (audioService != null && playlist != null) {
						boolean changed;
						boolean isPlayingSelectedTrack = playlist.isSamePlaylist(
								audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isPlayingSelectedTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setLength(
										playlist.getItemUri(index),
										0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setLength(
									playlist.getItemUri(index), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case gidRemoveDownload: {
					// Removes the cached file for the URI, either directly or through a DELETE
					// intent when the cache service is not connected.
					if (playlist != null) {
						AudioItem trackInfo = playlist.getItem(index);
						if (trackInfo != null) {
							if (cacheService != null) {
								cacheService.deleteItem(trackInfo.getUri());
							} else {
								Intent startIntent = new Intent(
										"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
										getApplicationContext(),
										AudioCacheService.class);
								startIntent.putExtra(
										"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
										trackInfo.getUri());
								startService(startIntent);
							}
						}
					}
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}
			value = true;
		} else {
			value = super.onContextItemSelected(item);
		}
		return value;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the music controls.
		final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated controls keep the root id from music_controls.
			viewStub.setInflatedId(View.NO_ID);
			View controlsView = viewStub.inflate();
			if (controlsView == null) {
				// Hide the controls if we were unable to inflate them successfully
				viewStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controlsView
						.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// Set the track title color
						int defaultColor = Color.parseColor("#bebebe");
						titleView.setTextColor(defaultColor);
					} catch (IllegalArgumentException e) {}
				}
			}
		}
		// Click listeners are attached here once; updatePlayPauseButtons later only toggles
		// visibility.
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

		final View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		final View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Show the Up button in the action bar.
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			// Apply the theme to the action bar.
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage,
					getResources(), R.drawable.audio121162_background_image);
		}

		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean determineIfLoading = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress or a showing dialog means track info is being restored, which
			// makes loadPlaylist use a max age of 0.
			determineIfLoading = pendingItem != null ? true : showingTrackInfo;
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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Starts false on every creation, so populateList starts no track unless something sets
		// this flag.
		pendingRestore = false;

		// When the manager is idle, the playlist is obtained now. An expandable one is loaded from
		// the saved file with a one-day max age (86400000 ms), or 0 while track info is being
		// restored. A fixed one is built synchronously from the resource arrays and shown at once.
		if (!Audio121162_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio121162_track_types, R.array.Audio121162_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !determineIfLoading ? 86400000L : 0L);
			} else {
				playlist = new PlaylistExpander(this)
					.setId("Audio121162/playlist_578173_608504_121162")
					.fromResources(this,
						R.array.Audio121162_track_files,
						R.array.Audio121162_track_titles,
						R.array.Audio121162_track_descriptions,
						R.array.Audio121162_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				populateList(listView);
			}
		} else {
			// With the manager busy, the result comes later as a broadcast. A fresh start
			// recomputes expandability, while after recreation the saved PlaylistIsExpandable and
			// NeedRefreshAction values stand. The spinner is shown only during an expansion.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio121162_track_types, R.array.Audio121162_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio121162_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// While this activity is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		final int gidSetAsRingtone = 1;
		final int gidSetAsNotification = 2;
		final int gidSetAsAlarm = 3;
		final int gidShare = 4;
		final int gidTrackInfo = 6;

		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = mi.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem trackInfo = playlist.getItem(index);
			if (trackInfo != null) {
				// Track info is offered only when the row has an item. The sound and share entries
				// follow their switches, and the ringtone entry also needs hasNoGsmPhone() to be
				// true, the same test setAsSound applies.
				menu.setHeaderTitle(trackInfo.getTitle());
				menu.add(gidTrackInfo, mi.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasNoGsmPhone()) {
				menu.add(gidSetAsRingtone, mi.position, 0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(gidSetAsNotification, mi.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(gidSetAsAlarm, mi.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(gidShare, mi.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0: {
				dialog = DialogFactory.createAboutDialog(this);
				break;
			}
			case 2: {
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept so onPrepareDialog and onSaveInstanceState can reach its views.
				trackInfoView =
						factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ResetCacheLoadingOnClick(this))
					.setOnCancelListener(
							new ResetCacheLoadingOnCancel(
									this)).create();
				break;
			}
			case 3: {
				String pleaseWaitText = getString(R.string.getting_track_info);
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(pleaseWaitText);
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelCacheTrackLoadListener(this));
				dialog = pd;
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(
	 * com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				// The share intent is built when the menu is created and renewed by setTrackTitle.
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				shareProvider = shareActionProvider;
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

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

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Cancels any running track-info task and drops the references to the service, the pending
		// item and the background image drawables.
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
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android.widget.ListView,
	 * android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping a row plays it; an index that is negative after adding playlistOffset is
		// ignored.
		int index = playlistOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// value reports whether the item was handled here. When it is false, ActionBarHelper and
		// then the superclass get the item; the shuffle cases leave it false, so those items reach
		// them too.
		boolean value = false;

		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				value = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved before expanding, so populateList can restore it on
				// the new list.
				saveListPosition();
				expandPlaylist();
				value = true;
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				value = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				// The repeat items count as handled only when a playlist exists.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					value = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					value = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					value = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
				value = true;
				break;
			}
			default:
				break;
		}

		if (!value) {
			if (ActionBarHelper.handleMenuItem(this, item)
					|| super.onOptionsItemSelected(item)) {
				return true;
			}
		}

		return value;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Saves the list position on every pause, so populateList can restore it after recreation
		// or a reload.
		InterstitialAdManager.onActivityPaused(this);

		super.onPause();

		saveListPosition();
		retainingConfig = false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Fills a managed dialog before it is shown. For id 2 it copies the trackInfo fields into
		// the info view, and for id 3 it starts the fetch for pendingItem.
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// The info view is filled only while showingTrackInfo is set and the view has already
			// been created.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				// Each section shows its heading, divider and text together when its value is
				// non-empty, and hides all three otherwise. The album, year, shoutcast and
				// description sections below follow the same rule.
				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null
						&& trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted, so it runs after the current UI work instead of straight
							// away; the task receives this scroll view.
							scrollView.post(new ScrollToPositionTaskAlt(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			if (pendingItem != null) {
				AudioItem selectedItem = pendingItem;
				// For live streams, hasNewHtml on the URI decides whether stream info is fetched.
				// Without a fetch, updateTrackInfo is called at once with empty metadata.
				if (selectedItem.getStreamType().isLive()) {
					String trackMetadataUriStr = selectedItem.getUri();
					if (hasNewHtml(trackMetadataUriStr)) {
						pendingItem = selectedItem;
						CacheTrackListener listener = new CacheTrackListener(
								this, selectedItem);
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						infoTask = streamTask;
						streamTask.execute(new String[] { selectedItem.getUri() });
					} else {
						StreamMetadata metadata = StreamMetadata.empty();
						updateTrackInfo(selectedItem, metadata);
					}
				} else {
					pendingItem = selectedItem;
					CacheTrackInfoListener listener = new CacheTrackInfoListener(
							this, selectedItem);
					// Other items report to a CacheTrackInfoListener. Assets are opened from the
					// APK through getAssets, and remote URIs go to RemoteInfoTask.
					if (selectedItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						infoTask = assetTask;
						try {
							String filename = selectedItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets sit under the playlist folder when it is non-empty: folder
							// "audio" and file "a.mp3" give "audio/a.mp3", and a null or empty
							// folder uses the file name alone.
							String path = folder != null && !"".equals(folder)
									? folder + "/" + filename : filename;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException ioe) {
							ioe.printStackTrace();
							// If the asset cannot be opened, the fetch state is cleared as
							// updateTrackInfo would clear it, and ShowCacheTrackInfoTask is posted
							// instead.
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowCacheTrackInfoTask(
										this, selectedItem));
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
						infoTask = remoteTask;
						remoteTask.execute(new String[] { selectedItem.getUri() });
					}
				}
			} else {
				if (handler != null) {
					// With no pending item there is nothing to fetch, so an error toast task is
					// posted.
					handler.post(new ShowTrackErrorToastAlt(this));
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu items matching the stored shuffle and repeat modes each time the menu
		// is prepared. Any order other than SEQUENTIAL checks shuffle-on, and an unlisted repeat
		// mode checks off.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder order = getShuffleMode();
				MenuItem subItem = subMenu
						.findItem(order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				MenuItem subItem;
				switch (repeatMode) {
					case ALL_TRACKS: {
						subItem = subMenu.findItem(R.id.repeat_mode_all);
						break;
					}
					case OFF: {
						subItem = subMenu.findItem(R.id.repeat_mode_off);
						break;
					}
					case ONE_TRACK: {
						subItem = subMenu.findItem(R.id.repeat_mode_single);
						break;
					}
					default: {
						subItem = subMenu.findItem(R.id.repeat_mode_off);
						break;
					}
				}
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Acts only for expandable playlists. An EXPANDED status triggers a fresh expansion and
		// SAVED a reload with a one-day max age; any other status leaves the current playlist
		// alone.
		if (playlistIsExpandable) {
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus playlistStatus = Audio121162_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held here and applied to the list in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	/*
	 * (non-Javadoc)
	 *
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

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		// pendingItem is written only when set, so a missing GettingTrackInfo key restores as
		// null.
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}

		savedInstanceState.putString("LastBad7Html", lastMetadataHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is taken from the live dialog only while it shows; otherwise no key is
		// written and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistIsExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// Binds the service, registers the three receivers and refreshes the seek bar; onStop
		// undoes each of these steps.
		super.onStart();

		InterstitialAdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getStreamType(this);

		// Bind to the audio service.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Pick up state changes from the AudioService
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121162$AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		// Listen for messages from the ringtone service.
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio121162$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		// Listen for messages from the PlaylistManager.
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio121162$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(
					playlistManagerReceiver, intentFilter);
			}
		}

		// Runs last, after the receivers are in place. Before the service connects, it only
		// disables the bar.
		refreshSeekBar();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding. It then
		// cancels the metadata task, unbinds the service, unregisters the receivers and clears
		// cached views.
		super.onStop();

		if (playlistIsExpandable) {
			if (!Audio121162_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinding happens once the connection has been made or a bind is pending.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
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

		// Nulled so the next refreshSeekBar looks both views up again and reloads the title from
		// the service.
		trackTitleView = null;
		seekBar = null;

		// Removes any spinner and clears progressPending while the activity is stopped.
		hideRefreshProgress();

		InterstitialAdManager.onActivityStopped(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
