/*
 * Shows one audio playlist as a list screen and drives playback through a bound AudioService. The
 * playlist is either built straight from resource arrays or, when expandable, loaded or expanded
 * by the Audio121185_PlaylistManager service, whose broadcasts reach
 * Audio121185$PlaylistManagerReceiver and come back through the static helpers at the end of the
 * class. Player state, position and title arrive as broadcasts at
 * Audio121185$AudioServiceReceiver, which updates the seek bar, buttons and title here. Shuffle
 * and repeat choices are kept in the AudioActivity preferences and applied to both the UI list and
 * the service. Binding and receivers are set up in onStart and released in onStop.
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

public class Audio121185 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Shared by every instance; onCreate asks it whether the action bar's home button acts as up
	 * for the "list" screen.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	
	/**
	 * Builds the share text for one item. A title with artist "A" and year "1960" but no album
	 * gives "Title (A, 1960)". Empty parts are skipped, so nothing at all gives just "Title". The
	 * result is passed through the listening_to format string, or is "" when there is nothing to
	 * pass, as for a null item.
	 */
	private String buildListeningText(AudioItem currentItem) {
		String listening = "";
		if (currentItem != null) {
			listening = currentItem.getTitle();
			if (listening != null && listening.length() > 0) {
				String artist = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String year = currentItem.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				if (hasArtist || hasAlbum || hasYear) {
					listening += " (";
					if (hasArtist) {
						listening += artist;
						if (hasAlbum) {
							listening += ", " + album;
						}
						if (hasYear) {
							listening += ", " + year;
						}
					}
					else if (hasAlbum) {
						listening += album;
						if (hasYear) {
							listening += ", " + year;
						}
					}
					else if (hasYear) {
						listening += year;
					}
					listening += ")";
				}
				
				// When the item shows its URI, it is appended after one space, so "Title (A)"
				// becomes "Title (A) " followed by the URI.
				if (currentItem.showsUri()) {
					if (listening.length() > 0)
						listening += " ";
					listening += currentItem.getUri();
				}
			}
			else {
				// An item with no title falls back to its URI alone; with neither, the result is
				// the empty string.
				String uri = currentItem.getUri();
				if (uri != null && uri.length() > 0) {
					listening = currentItem.getUri();
				}
				else {
					listening = "";
				}
			}
		}
		
		return (listening.length() > 0) ? getString(R.string.listening_to, listening) : "";
	}

	private static boolean enabled = true;
	/**
	 * Gates for the context menu entries, their handlers and the options menu share item; each
	 * starts true and none is reassigned in this class.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean contextShareEnabled = true;
	private boolean shareActionEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;

	/**
	 * Re-fetched by updateSeekBar on every call and set to null in onStop, so every user checks it
	 * for null.
	 */
	SeekBar seekBar;
	private TextView timeTotal;
	TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle; the receiver compares it with the no-track string, and it
	 * is kept across restarts as "StatusText".
	 */
	String statusText;
	
	/**
	 * Bound player service, or null before the connection delivers it and after onDestroy; each
	 * use in this class checks for null or goes through isPlayingPlaylist.
	 */
	AudioService audioService;
	private ServiceConnection audioConnection = new AudioServiceConnection3(this);
	boolean serviceBound;
	/**
	 * Works with bindRequested: onStart binds only when neither is set, and onStop unbinds when
	 * either is set and then clears both.
	 */
	boolean audioBound = false;
	private boolean bindRequested = false;
	
	/**
	 * Created and registered in onStart only while null, then unregistered and reset to null in
	 * onStop, so each start registers one of each.
	 */
	private Audio121185$AudioServiceReceiver audioServiceReceiver;
	private Audio121185$SetRingtoneReceiver setRingtoneReceiver;
	private Audio121185$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Bound cache service or null; when it is null, delete and download requests are sent to
	 * AudioCacheService as intents instead, while cancelling does nothing.
	 */
	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection10(this);
	
	/**
	 * Whether the options menu keeps its refresh item; set from playlistExpandable in onCreate and
	 * saved across restarts.
	 */
	private boolean needRefresh;
	private MenuItem refreshItem;
	/**
	 * Set when showProgressIndicator runs before refreshItem exists; onCreateOptionsMenu then
	 * shows the spinner once the item is found.
	 */
	private boolean startProgress;
	boolean blinkVisible = false;
	/**
	 * True when the resource arrays describe a playlist the manager must expand; decides whether
	 * onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Read by onPrepareDialog before filling the track info dialog and saved as
	 * "ShowingTrackInfo".
	 */
	boolean showingTrackInfo;

	/**
	 * Created on first use by showToast and then reused, so each new message updates the same
	 * toast.
	 */
	private Toast toast = null;
	
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	Playlist playlist;
	/**
	 * Added to list positions to get playlist indices; it is never assigned in this class, so it
	 * stays 0 and a position equals an index.
	 */
	private int listOffset;
	PlaylistLoader playlistLoader;
	/**
	 * Set true in onRetainNonConfigurationInstance and false in onPause.
	 */
	private boolean retaining;
	
	/**
	 * Created on the thread that builds the activity, so track info results posted through it run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Started by startProgressTimer when the player pauses and stopped by pauseProgressTimer for
	 * the other states.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable5(this));
	/**
	 * Posted one second later by updateSeekBar while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable5(this);
	
	/**
	 * List view state saved in onSaveInstanceState and read in onRestoreInstanceState; onResume
	 * applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Screen rotation read in onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	
	/**
	 * -1 until onCreate resolves it through ActionBarHelper; a value already set is kept.
	 */
	int theme = -1;
	
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * Cancelled and cleared in onStop if set.
	 */
	private TrackInfoTask2 infoTask;
	
	/**
	 * Checks, in order, mounted external storage, a playlist, a valid index, a non-live stream
	 * and, for RINGTONE only, phone hardware; the first failed check shows a long toast. Only when
	 * all pass is SetRingtoneService started with the item, the playlist folder and the type. type
	 * must be RINGTONE, NOTIFICATION or ALARM, because the toasts that name it call getTypeName,
	 * which throws for any other value.
	 */
	private void setAsRingtone(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (selItem != null) {
					if (selItem.getStreamType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						// Phone ringtones need phone hardware; notification and alarm sounds do
						// not.
						if (!isPhoneAvailable() && type == RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent setRingtone = new Intent(this, SetRingtoneService.class);
							setRingtone.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", selItem);
							setRingtone.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtone.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
							startService(setRingtone);
						}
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist file, passing maxAge
	 * through in milliseconds; callers use 86,400,000 (24*60*60*1000, one day) or 0. The answer
	 * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast at the playlist manager
	 * receiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.action.LOAD", null, this, Audio121185_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121185_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Shows the current playlist: the first call creates a PlaylistAdapter, and later calls swap
	 * the playlist into the existing one. The scroll position stored by saveListPosition is then
	 * restored; with no stored values it is item 0 at offset 0. Does nothing when lv is null.
	 */
	private void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121185));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences store = getPreferences(MODE_PRIVATE);
			if (store != null) {
				int listIndex = store.getInt("listIndex", 0);
				int listTop = store.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// With pendingScroll set, track 0 starts when the service is preparing, or when it is
			// stopped and holds a different list; && binds tighter than ||, so a service stopped
			// on this same list does not start. The flag is cleared whenever this block runs.
			if (pendingScroll && playlist != null && audioService != null) {
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isPreparing() || audioService.isStopped() && !sameList) {
					playTrack(0);
				}
				pendingScroll = false;
			}
		}
	}
	
	/**
	 * Item whose track info is being fetched; kept across restarts as "GettingTrackInfo" and
	 * cleared when a result is delivered or an asset cannot be opened.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running track info task, cancelled in onDestroy.
	 */
	TrackInfoTask3 loadTask;
	
	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIcon(PlayOrder order) {
		ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
		if (image != null) {
			switch (order) {
			case SEQUENTIAL:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies order to the UI list and to the service's list, shuffling for SHUFFLE, then updates
	 * the icon and stores the choice as "PLAYLIST_MODE", which getPlayOrder reads back.
	 */
	private void setShuffleMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		// The service's list is reshuffled only when hasSameOrder reports a difference from the UI
		// list, or when there is no UI list; a list already in the UI list's order keeps it.
		Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (svcPlaylist != null) {
			svcPlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				boolean need = true;
				if (playlist != null) {
					need = !svcPlaylist.hasSameOrder(playlist);
				}
				if (need) {
					svcPlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIcon(order);
		// commit finishes the write before returning.
		SharedPreferences store = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (store != null) {
			SharedPreferences.Editor editor = store.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		// Menu selections pass null and stay silent; the on-screen toggle passes a message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
		if (image != null) {
			switch (mode) {
			case OFF:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service itself and on the UI list, not on the service's list, then
	 * updates the icon and stores "REPEAT_MODE" for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode order, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(order);
		}
		if (playlist != null) {
			playlist.setRepeatMode(order);
		}
		
		updateRepeatIcon(order);
		SharedPreferences store = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (store != null) {
			SharedPreferences.Editor editor = store.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Shows exactly one of play and pause. Pause shows only when forcePause is true and the
	 * service is playing this activity's list; for example forcePause true while the service plays
	 * another list still shows play. Buttons are looked up on first need.
	 */
	private void updatePlayButtons(boolean forcePause) {
		boolean isPause = forcePause;
		if (isPause) {
			isPause = forcePause && isPlayingPlaylist();
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A null html is never new; otherwise it is new when it differs from mLastBad7Html.
	 */
	private boolean isNewTrack(String html) {
		return html != null && !html.equals(mLastBad7Html);
	}

	/**
	 * Clears the pending task and item, then posts item and metadata to LoadResultRunnable on the
	 * UI thread.
	 */
	private void showTrackInfo(AudioItem item, StreamMetadata md) {
		loadTask = null;
		trackInfoItem = null;
		
		if (handler != null) {
			handler.post(new LoadResultRunnable(this, item, md));
		}
	}
	
	/**
	 * Moves the UI list to index, hands the list to the service and starts its play action with
	 * that index. The list adapter must already be set, since its item at index is read first. If
	 * the service is not bound yet, the same intent is used to bind; otherwise the seek bar is
	 * refreshed at once.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem)getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			play.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
			startService(play);
			// Dropping the cached title view makes the next updateSeekBar call set the title from
			// the service's now-playing text.
			trackTitleView = null;
			if (!audioBound) {
				bindRequested = true;
				bindService(play, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Compared against by isNewTrack; this class assigns it only when restoring instance state.
	 */
	volatile String mLastBad7Html;
	
	/**
	 * Saved across restarts; resetTrackInfoScroll sets it back to 0.
	 */
	int trackInfoScrollY;
	/**
	 * Values shown by the track info dialog and saved across restarts; onPrepareDialog hides every
	 * row except the title when its value is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int TRACK_INFO_WAIT_DIALOG = 3;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int ALERT_DIALOG = 0;
	/**
	 * Inflated in onCreateDialog and filled in onPrepareDialog each time the info dialog is shown.
	 */
	private View trackInfoView;
	
	/**
	 * Dispatches clicks from the controls wired up in onCreate by view id.
	 */
	@Override
	public void onClick(View clicked) {
		if (clicked != null) {
			int id = clicked.getId();
			// Play hands the UI list to the service and starts it at the list's current index, or
			// at 0 without a list.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int returnValue = playlist != null ? playlist.getCurrentIndex() : 0;
					play.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", returnValue);
		    		play.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
		    		startService(play);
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
				// When the service is playing this list, Prev and Next go to the service;
				// isPlayingPlaylist also guarantees audioService is not null here.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				}
				else {
					// Assume clicking Prev or Next is within the context of a manual action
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
					// Assume clicking Prev or Next is within the context of a manual action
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
				// SEQUENTIAL turns shuffle on; any other order turns it off.
				PlayOrder order = getPlayOrder();
				if (order == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode order = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
				switch (order) {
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
	 * Null or empty text shows nothing.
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
	 * Maps RINGTONE, NOTIFICATION and ALARM to their display names and throws
	 * IllegalArgumentException for any other type.
	 */
	private String getTypeName(int type) {
		String typeName;
		switch (type) {
			case RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
	/**
	 * Looks the view up on first use and caches it; with no such view the text is dropped.
	 */
	private void setTotalTime(String totalTime) {
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTime);
		}
	}

	/**
	 * Same lookup and caching; the receivers call this for position updates and resets.
	 */
	final void setCurrentTime(String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}
	
	/**
	 * Asks the playlist manager to rebuild the playlist from the track resource arrays and save it
	 * afterwards. An expander playlist with the fixed id and stored modes is built here and set as
	 * the manager's current playlist first, because the intent carries only resource ids and the
	 * file name. The result comes back as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and
	 * either one hides the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent expand = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121185_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this)
			.setId("Audio121185/playlist_578173_608504_121185")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlayOrder())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (expanded != null) {
			Audio121185_PlaylistManager.setCurrentPlaylist(expanded);
			expand.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121185_track_files);
			expand.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121185_track_titles);
			expand.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121185_track_descriptions);
			expand.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121185_track_types);
			expand.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121185_playlist.json");
			expand.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			showProgressIndicator();
		}
		else {
			// If building fails, a toast is shown and the list is redrawn with the playlist
			// already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Also stores the text in statusText and rebuilds the share intent, so sharing follows title
	 * changes.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}
	
	/**
	 * Reads "REPEAT_MODE" with OFF as default. valueOf never yields null and throws on an unknown
	 * stored name, so the playlist, service and OFF fallbacks run only when the preferences object
	 * is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences store = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (store != null) {
			mode = RepeatMode.valueOf(store.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Same as getRepeatMode for "PLAYLIST_MODE", defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder order = null;
		SharedPreferences store = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (store != null) {
			order = PlayOrder.valueOf(store.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				order = audioService.getPlayOrder();
			}
			else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The ad manager is told before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Menu item ids are list positions, as added in onCreateContextMenu, so listOffset is added
	 * back to get the playlist index, and the group id chooses the action. Known groups return
	 * true; unknown groups and an item id of -1 return super's result. MENU_* group ids and the
	 * RINGTONE, NOTIFICATION and ALARM type codes are separate numberings: MENU_ALARM is 3 but
	 * passes type ALARM, which is 4.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int id = item.getItemId();
		if (id != -1) {
			id += listOffset;
			switch (item.getGroupId()) {
			case MENU_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(id, RINGTONE);
				}
				break;
			case MENU_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(id, NOTIFICATION);
				}
				break;
			case MENU_ALARM:
				if (alarmEnabled) {
					setAsRingtone(id, ALARM);
				}
				break;
			case SHARE_TRACK:
				if (contextShareEnabled) {
					Intent share = null;
					if (playlist != null) {
						AudioItem selItem = playlist.getItem(id);
						if (selItem != null) {
							String listening = buildListeningText(selItem);
							// An item with neither title nor URI shares the app name instead.
							if (listening.length() == 0) {
								listening = getString(R.string.listening_to, ActionBarHelper.getAppName(this, theme));
							}
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, listening);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (share != null) {
						startActivity(share);
					}
				}
				break;
			case TRACK_INFO:
				if (playlist != null) {
					AudioItem selItem = playlist.getItem(id);
					if (selItem != null) {
						selItem.getStreamType().isLive();
						// The wait dialog starts the lookup in onPrepareDialog
						trackInfoItem = selItem;
						showDialog(TRACK_INFO_WAIT_DIALOG);
					}
				}
				break;
			case PLAY_TRACK:
				playTrack(id);
				break;
			case PLAY_TRACK_2:
				playTrack(id);
				break;
			case PAUSE_TRACK:
				// Pause and stop act only when the service is playing this list and the chosen
				// item is its current track.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
					boolean isCurrent = playlist.isCurrentIndex(id);
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case STOP_TRACK:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
					boolean isCurrent = playlist.isCurrentIndex(id);
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case RESET_TRACK:
				if (audioService != null && playlist != null) {
					// For the item now playing, playback jumps to 0 and its cached length is
					// reset; for any other item only the cached length is reset, which needs the
					// bound cache service. The list is redrawn only when something was reset.
					boolean refresh;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							String uri = playlist.getItemUri(id);
							cacheService.setLength(uri, 0);
						}
						refresh = true;
					}
					else if (cacheService != null) {
						String uri = playlist.getItemUri(id);
						cacheService.setLength(uri, 0);
						refresh = true;
					}
					else {
						refresh = false;
					}
					
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case DELETE_TRACK:
				if (playlist != null) {
					AudioItem selItem = playlist.getItem(id);
					if (selItem != null) {
						// Uses the bound cache service when there is one, and otherwise sends the
						// same request to AudioCacheService as an intent.
						if (cacheService != null) {
							cacheService.deleteItem(selItem.getUri());
						}
						else {
							Intent delete = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							delete.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selItem.getUri());
							startService(delete);
						}
					}
				}
				break;
			case DOWNLOAD_TRACK:
				if (playlist != null) {
					AudioItem selItem = playlist.getItem(id);
					// Live streams and items that are not cacheable are skipped without a message.
					if (selItem != null && selItem.isCacheable() && !selItem.getStreamType().isLive()) {
						if (cacheService != null) {
							cacheService.startDownload(selItem.getUri(), false, false);
						}
						else {
							Intent download = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							download.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selItem.getUri());
							download.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
							startService(download);
						}
					}
				}
				break;
			// Same as DOWNLOAD_TRACK, but the third argument and the AUTOPLAY extra are true.
			case DOWNLOAD_AND_PLAY_TRACK:
				if (playlist != null) {
					AudioItem selItem = playlist.getItem(id);
					if (selItem != null && selItem.isCacheable() && !selItem.getStreamType().isLive()) {
						if (cacheService != null) {
							cacheService.startDownload(selItem.getUri(), false, true);
						}
						else {
							Intent download = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							download.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selItem.getUri());
							download.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							startService(download);
						}
					}
				}
				break;
			case CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem selItem = playlist.getItem(id);
					if (selItem != null) {
						cacheService.cancelDownload(selItem.getUri());
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen, wires the controls, restores saved state and obtains a playlist. Playlist
	 * setup depends on the manager: if it is idle, an expandable list is loaded from its saved
	 * file and any other list is built straight from resources; if it is busy, the activity waits
	 * for its broadcast. Ends by attaching the banner and reading the screen rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			// If nothing was inflated, the placeholder is hidden.
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView tv = (TextView)inflated.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						tv.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Parse error; color won't be set
					}
				}
			}
		}
		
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
		ImageButton ib = (ImageButton)findViewById(R.id.prev);
		if (ib != null) {
			ib.setOnClickListener(this);
		}
		ib = (ImageButton)findViewById(R.id.next);
		if (ib != null) {
			ib.setOnClickListener(this);
		}
		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}
		
		// The theme is resolved only once, so a value already set is kept.
		if (theme == -1) {
			theme = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, bar, theme);
		}

		ListView lv = getListView();
		// Long presses on rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121185_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		// True when a track info dialog was showing or being fetched before the restart
		boolean trackInfoPending;
		// Restores the fields written by onSaveInstanceState under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			mLastBad7Html = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending item or a showing dialog both mean track info must be restored.
			trackInfoPending = trackInfoItem != null || showingTrackInfo;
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

			startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}

		pendingScroll = false;
		// When the manager is idle, an expandable playlist is loaded with a one-day age limit, or
		// 0 while track info is being restored, and the list fills when the load broadcast
		// arrives; any other playlist is built from resources right away.
		if (!Audio121185_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121185_track_types, R.array.Audio121185_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24*60*60*1000L : 0L);
			}
			else {
				playlist = new PlaylistExpander(this)
					.setId("Audio121185/playlist_578173_608504_121185")
					.fromResources(this, R.array.Audio121185_track_files,
									  R.array.Audio121185_track_titles,
									  R.array.Audio121185_track_descriptions,
									  R.array.Audio121185_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlayOrder())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				refreshList(lv);
			}
		}
		else {
			// While the manager is still loading or expanding, the list stays empty until its
			// broadcast arrives. On a fresh start the expandable flag is recomputed; after a
			// restart the saved flags stay.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio121185_track_types, R.array.Audio121185_track_files);
				needRefresh = playlistExpandable;
			}
			// Only an expansion shows the spinner; a load does not.
			if (Audio121185_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		
		// Ensure volume control works for in-app music player
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ScreenHelper.apply(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Set false in onCreate; when true, refreshList starts track 0 in the cases it checks and then
	 * clears it.
	 */
	boolean pendingScroll;
	/**
	 * Type codes passed to SetRingtoneService and to getTypeName.
	 */
	private static final int ALARM = 4;
	private static final int NOTIFICATION = 2;
	private static final int RINGTONE = 1;
	/**
	 * Context menu group ids that onContextItemSelected switches on.
	 */
	private static final int MENU_RINGTONE = 1;
	private static final int MENU_NOTIFICATION = 2;
	private static final int MENU_ALARM = 3;
	private static final int SHARE_TRACK = 4;
	private static final int TRACK_INFO = 6;
	private static final int DOWNLOAD_AND_PLAY_TRACK = 11;
	private static final int DOWNLOAD_TRACK = 12;
	private static final int CANCEL_DOWNLOAD = 13;
	private static final int PLAY_TRACK = 14;
	private static final int PLAY_TRACK_2 = 15;
	private static final int PAUSE_TRACK = 16;
	private static final int STOP_TRACK = 17;
	private static final int RESET_TRACK = 18;
	private static final int DELETE_TRACK = 19;
	
	/**
	 * Builds the menu only for a valid playlist index. Each entry's item id is the list position,
	 * not the index, and onContextItemSelected converts it back. The track info entry needs a real
	 * item, and the ringtone entry also needs phone hardware.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (contextShareEnabled) {
				menu.add(SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * ALERT_DIALOG is the about dialog, TRACK_INFO_WAIT_DIALOG an indeterminate progress dialog,
	 * and TRACK_INFO_DIALOG an alert around the inflated track info layout; other ids go to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ALERT_DIALOG:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_WAIT_DIALOG:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setOnCancelListener(new CancelTaskListener7(this));
			break;
		case TRACK_INFO_DIALOG:
			// The inflated view is kept in trackInfoView for onPrepareDialog to fill.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
				.setOnCancelListener(new DismissCancelListener3(this))
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the list menu and then the default menu. The share provider, when enabled, is kept
	 * and given the current share intent so later title changes can update it. The refresh item is
	 * kept only when needRefresh is set, and a spinner requested before this point is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				shareActionProvider = provider;
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgress) {
				showProgressIndicator();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the track info task, drops the service reference and releases the background image's
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService svc = audioService;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A negative index is ignored; any other click plays that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Stop, refresh, share and goto_current_track always count as handled. Shuffle items leave
	 * handled false, so they also reach ActionBarHelper.handleMenuItem and super, and repeat items
	 * count as handled only with a playlist. goto_current_track always shows the no-current-track
	 * toast. Refresh saves the list position before expanding, so refreshList can restore it
	 * afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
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

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Stores the first visible row and its top pixel offset for refreshList's setSelectionFromTop,
	 * plus the player state and current index when there is a playlist. With no child row the
	 * offset is 0.
	 */
	private void saveListPosition() {
		int firstVisible = getListView().getFirstVisiblePosition();
		View top = getListView().getChildAt(0);
		int offset = 0;
		if (top != null) {
			offset = top.getTop();
		}
		SharedPreferences store = getPreferences(MODE_PRIVATE);
		if (store != null) {
			SharedPreferences.Editor editor = store.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Saves the list position each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		saveListPosition();
		retaining = false;
	}
	
	/**
	 * For TRACK_INFO_DIALOG, fills the kept view from the trackInfo fields; for
	 * TRACK_INFO_WAIT_DIALOG, starts the lookup for trackInfoItem. Results come back through the
	 * listeners and runnables created here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Nothing is filled unless showingTrackInfo is set and the view exists. An empty title
			// shows the no-title text, and each other section hides its heading, line and text
			// when its value is empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						
						// The saved scroll position is applied through a runnable posted on the
						// scroll view.
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollToLastPositionRunnable(this, sv));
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
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == TRACK_INFO_WAIT_DIALOG) {
			// A live stream is fetched with StreamInfoTask only when isNewTrack says its URI is
			// new; otherwise empty metadata is shown at once. Other items use AssetInfoTask for
			// packaged assets and RemoteInfoTask for everything else, and a missing item posts the
			// unable-to-get-info message.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getStreamType().isLive()) {
					if (isNewTrack(item.getUri())) {
						trackInfoItem = item;
						PlaybackLoadListener listener = new PlaybackLoadListener(this, item);
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						loadTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
					else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				}
				else {
					trackInfoItem = item;
					TrackInfoListener2 listener = new TrackInfoListener2(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						loadTask = assetTask;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are prefixed with the playlist folder when there is one:
							// folder "a" and URI "b.mp3" give "a/b.mp3". Without a playlist there
							// is no folder.
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(uri) });
						}
						catch (IOException e) {
							// The asset could not be opened, so the pending state is cleared and
							// TrackInfoRunnable is posted for this item.
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, item));
							}
						}
					}
					else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
						loadTask = remoteTask;
						remoteTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null) {
				handler.post(new UnableToGetInfoRunnable(this));
			}
		}
	}
	
	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes; any repeat mode
	 * not listed checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder order = getPlayOrder();
				int id = order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int id;
				RepeatMode mode = getRepeatMode();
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
	
	/**
	 * For an expandable playlist, the manager's status decides: EXPANDED re-expands, SAVED reloads
	 * with a one-day age limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			
			PlaylistStatus status = Audio121185_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Applied to the list later, in onResume.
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
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Writes everything onCreate reads back, plus the list state that onRestoreInstanceState
	 * reads. The dialog's scroll position is taken from the live view only while the dialog is
	 * showing; otherwise no scroll value is written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", mLastBad7Html);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgress);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds to AudioService with the START action unless a binding exists or was requested,
	 * registers the three receivers, and refreshes the seek bar. Each receiver listens for its own
	 * actions with the default category.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), theme);
		
		streamType = PodcastPreferences.getStreamType(this);
		
		if (!audioBound && !bindRequested) {
			bindRequested = true;
			Intent start = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, Audio121185.this, AudioService.class);
			start.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(start, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121185$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio121185$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio121185$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio121185_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// Unbinding clears both flags, so the next onStart binds again.
		if (audioBound || bindRequested) {
			unbindService(audioConnection);
			audioBound = false;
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
    	
    	// Views are dropped so the next lookups fetch them again.
    	trackTitleView = null;
    	seekBar = null;
    	
    	hideProgressIndicator();
    	InterstitialAdManager.onActivityStopped(this);
	}
	
	/**
	 * Builds the plain-text share intent. If the service has a track, its now-playing text is used
	 * unless it is the no-track string, followed by the URI when the item shows it; this holds
	 * even when the service plays another list. Otherwise the UI list's current item goes through
	 * buildListeningText, and empty text falls back to listening to the app name.
	 */
	private Intent createShareIntent() {
		String listening = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				listening = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (listening.length() > 0)
					listening += " ";
				listening += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listening = buildListeningText(playlist.getCurrentItem());
		}
		if (listening.length() == 0) {
			listening = getString(R.string.listening_to, ActionBarHelper.getAppName(this, theme));
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, listening);
		return share;
	}
	
	/**
	 * Swaps the refresh item for the spinner layout and clears startProgress.
	 */
	private void showProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgress = false;
		}
		else {
			// Menu not created yet; show the indicator once it is
			startProgress = true;
		}
	}
	
	/**
	 * Restores the refresh item and cancels any deferred spinner.
	 */
	final void hideProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgress = false;
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}
	
	/**
	 * Looks the seek bar up again and enables it only while the service plays this list. With a
	 * track, max is the duration, and position and total time are shown, with -1 from the service
	 * shown as 0:00. While playing, progressRunnable is posted one second later. A new
	 * SeekBarListener6 is installed on each call, and the buttons follow isPlaying.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
				
				updatePlayButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
    /**
     * The save intent carries only the file name, so the playlist to save is set on the manager
     * first.
     */
    final void savePlaylistFile() {
    	Intent save = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.action.SAVE", null, Audio121185.this, Audio121185_PlaylistManager.class);
    	save.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121185_playlist.json");
		Audio121185_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(save);
    }
	
	/**
	 * True only when the service is bound, there is a UI list, and the service holds the same
	 * list.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * A null TelephonyManager counts as a phone being available; otherwise any phone type other
	 * than NONE does.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * The static methods below let the receiver classes and helper objects reach this activity's
	 * private members and fields.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}
	
	static void updateList(Audio121185 audio, ListView lv) {
		audio.refreshList(lv);
	}
	
	/**
	 * Fills the track info fields for a live stream. With metadata, the title gets the song title
	 * after two line separators, and the shoutcast text lists online or offline, listeners, peak,
	 * maximum and bitrate on separate lines. Null, or StreamMetadata.empty() compared by
	 * reference, gives the plain title and no shoutcast text. Artist, album and year are always
	 * cleared, and the description comes from the item.
	 */
	static void applyStreamMetadata(Audio121185 audio, AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// Example: item "Radio" and song "Song" give "Radio", two separators, then "Song"; an
			// empty song title gives just "Radio".
			if (metadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else {
				audio.trackInfoTitle = item.getTitle();
			}
			// A status of 0 counts as offline, and any other value as online.
			audio.trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
						: audio.getString(R.string.metadata_status_offline)).append(separator)
				.append(audio.getString(R.string.metadata_current_listeners,
						Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
				.append(audio.getString(R.string.metadata_peak_listeners,
						Integer.valueOf(metadata.getPeakListeners()))).append(separator)
				.append(audio.getString(R.string.metadata_max_listeners,
						Integer.valueOf(metadata.getMaxListeners()))).append(separator)
				.append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Always returns true; the receivers call it without using the result.
	 */
	static boolean isPlayRefreshEnabled() {
		return true;
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the service's
	 * path for it.
	 */
	static boolean isCached(Audio121185 audio, String uri) {
		return audio.cacheService != null && uri != null && uri.length() > 0 && new File(audio.cacheService.getPath(uri)).exists();
	}
	
	static void deliverTrackInfo(Audio121185 audio, AudioItem item, StreamMetadata metadata) {
		audio.showTrackInfo(item, metadata);
	}
	
	/**
	 * When the service's list is not the activity's list object but the same list as the UI list,
	 * the UI cursor is moved to the service's current item, found by item first and then by URI. An
	 * index is applied only when valid. If the service plays another list, the method returns
	 * before anything is handed over.
	 */
	static void syncServicePlaylist(Audio121185 audio, Playlist uiPlaylist) {
		if (audio.audioService != null && uiPlaylist != null) {
			Playlist svcPlaylist = audio.audioService.getPlaylist();
			if (svcPlaylist != null) {
				// When the service holds a list equal to the activity's own, the index sync is
				// skipped.
				if (!svcPlaylist.equals(audio.playlist)) {
					if (!svcPlaylist.isSamePlaylist(uiPlaylist)) {
						return;
					}
					int index = svcPlaylist.getCurrentIndex();
					// The service list's index is kept only if its item matches the service's
					// current item. Otherwise the current item is looked up in the UI list, first
					// as an item and then by URI, giving -1 if it is not found or there is no
					// current item.
					if (index == -1 || !AudioItem.isSameItem(svcPlaylist.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem currentItem = audio.audioService.getCurrentItem();
						if (currentItem != null) {
							index = uiPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = uiPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (uiPlaylist.isValidIndex(index)) {
						uiPlaylist.setCurrentIndex(index);
					}
				}
				// Also reached when the service already holds the activity's list; the UI list
				// takes the service's player state either way.
				uiPlaylist.setPlayerState(audio.audioService.getState());
			}
			// Also reached when the service has no list yet, so the UI list is handed over then as
			// well.
			audio.audioService.setPlaylist(uiPlaylist);
			audio.audioService.refresh();
		}
	}
	
	static void showPlayButtons(Audio121185 audio, boolean forcePause) {
		audio.updatePlayButtons(forcePause);
	}
	
	static boolean isSeekLoggingEnabled() {
		return false;
	}
	
	static boolean checkNewTrack(Audio121185 audio, String html) {
		return audio.isNewTrack(html);
	}
	
	static boolean isNowPlayingEnabled() {
		return true;
	}
	
	/**
	 * Resets the info dialog scroll and returns the new value, 0.
	 */
	static int resetTrackInfoScroll(Audio121185 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}
	
	static boolean isCacheRefreshEnabled() {
		return false;
	}
	
	/**
	 * Each clear helper sets its field to null or false and returns that value.
	 */
	static AudioItem clearTrackInfoItem(Audio121185 audio) {
		audio.trackInfoItem = null;
		return null;
	}
	
	static TrackInfoTask3 clearLoadTask(Audio121185 audio) {
		audio.loadTask = null;
		return null;
	}
	
	/**
	 * Both timer helpers need the current-time view to have been looked up and do nothing without
	 * it; each leaves that view visible.
	 */
	static void startProgressTimer(Audio121185 audio) {
		if (audio.progressTimer != null && audio.timeCurrentView != null) {
			audio.progressTimer.start();
			audio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Looks the seek bar up if needed, then moves it and the clock to zero.
	 */
	static void resetSeekBar(Audio121185 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}
	
	static void pauseProgressTimer(Audio121185 audio) {
		if (audio.progressTimer != null && audio.timeCurrentView != null) {
			audio.progressTimer.stop();
			audio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Refreshes both icons from the stored modes.
	 */
	static void updateModeIcons(Audio121185 audio) {
		audio.updateShuffleIcon(audio.getPlayOrder());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}
	
	/**
	 * Starts track 0 through playTrack, which needs the list adapter to be set.
	 */
	static void playFirstTrack(Audio121185 audio) {
		audio.playTrack(0);
	}
	
	static boolean clearPendingScroll(Audio121185 audio) {
		audio.pendingScroll = false;
		return false;
	}
	
	static PlaylistLoader clearPlaylistLoader(Audio121185 audio) {
		audio.playlistLoader = null;
		return null;
	}
}
