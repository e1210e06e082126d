/*
 * Shows one fixed playlist as a list with transport controls and lets the user play, seek, share,
 * download, manage cached copies and set ringtones from its items. Playback commands go to
 * AudioService as startService intents, while a bound connection gives direct reads of its state;
 * broadcasts handled by AudioServiceReceiver and PlaylistManagerReceiver flow back into the seek
 * bar, buttons and title through package-private methods such as updateSeekBar and setTrackTitle.
 * The playlist is either built straight from resource arrays or, when expandable, loaded, expanded
 * and saved by Audio121158_PlaylistManager through its static current playlist. Binding and
 * receiver registration happen in onStart and are undone in onStop, so service calls check
 * audioService first.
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

import java.io.File;
import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * List screen for this playlist. It drives AudioService through startService intents and keeps
 * shuffle and repeat modes in the "com.CYNEREN.OUMKALTHOUM.AudioActivity" preferences, so they outlive
 * the activity.
 */
public class Audio121158 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * -1 means not yet resolved; onCreate fetches it from ActionBarHelper once and later passes it
	 * to theme and app-name lookups.
	 */
	int themeId = -1;
	private static boolean enabled = true;
	/**
	 * Shared by all instances; onCreate asks it under the "list" key whether the home icon acts as
	 * up.
	 */
	private static HomeUpHelper listHelper = new HomeUpHelper();
	// Set to true if you want the user to be able to set ringtones from within the app
	private boolean ringtoneEnabled = true;
	
	// Set to true if you want the user to be able to set a notification from within the app
	private boolean notificationEnabled = true;
	
	// Set to true if you want the user to be able to set an alarm from within the app
	private boolean alarmEnabled = true;
	
	// Set to true if you want the user to be able to share a playlist item from its context menu.
	private boolean shareEnabled = true;
	
	// Set to true if you want the user to be able to share the current track using the actionbar's share action.
	private boolean shareActionEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	
	Playlist playlist;
	private final Handler handler = new Handler();
	
	private Audio121158$PlaylistManagerReceiver playlistReceiver;
	private CacheUpdateTask refreshTask;

	/**
	 * URI compared by isDifferentFromLastHtml: a live item whose URI equals it gets empty metadata
	 * instead of a new StreamInfoTask. Saved and restored with the instance state.
	 */
	volatile String lastHtml;
	
	// True when the playlist is expanded at runtime; it is then saved when the activity stops.
	private boolean playlistExpandable;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and dropped.
	 */
	private Parcelable listState;
	
	private ImageView backgroundImage;
	private View trackInfoView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Added to each list position to get the playlist index in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int windowOffset;
	private MenuItem refreshMenuItem;
	/**
	 * True when a refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows it once the item is found.
	 */
	private boolean refreshInProgress;
	/**
	 * True for an expandable playlist, which makes onCreateOptionsMenu keep the refresh action.
	 */
	private boolean refreshPending;
	/**
	 * Display rotation captured in onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Reread from PodcastPreferences in every onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	// Do not call methods on this directly unless the app is bound to the service.
	AudioService audioService;
	private Audio121158$AudioServiceReceiver audioReceiver;
	private Audio121158$SetRingtoneReceiver ringtoneReceiver;
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	PlaylistLoader pendingRequest;
	
	/**
	 * Reused by showToast so a new status message replaces the one on screen rather than queueing
	 * behind it.
	 */
	private Toast statusToast = null;
	
	boolean serviceBound = false;
	/**
	 * Marks a bindService call made in onStart or playTrack; onStop unbinds when either flag is
	 * set and clears both.
	 */
	private boolean bindRequested = false;
	
	// Set to true if we're showing the track info dialog
	boolean showingTrackInfo;
	
	/**
	 * Item whose info the progress dialog (id 3) is fetching; kept in the saved state so onCreate
	 * knows that dialog was open.
	 */
	AudioItem pendingItem;
	/**
	 * Running info task, cancelled in onDestroy and cleared when results arrive or opening the
	 * asset fails.
	 */
	TrackInfoTask3 currentTask;
	
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState.
	 */
	int trackInfoScrollY;
	/**
	 * trackTitle through trackDescription hold what dialog 2 shows; setTrackInfo fills them and
	 * onPrepareDialog hides any empty row.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * When set, refreshList restarts playback at track 0 if the service is preparing or paused on
	 * another playlist; onCreate clears it.
	 */
	boolean needsReload;
	
	boolean blinkVisible=false;
	
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle, kept for the saved state and compared with no_track by the
	 * audio receiver.
	 */
	String statusText;
	
	private ServiceConnection serviceConnection = new PlayerConnection3(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection32(this);
	/**
	 * Ticker running BlinkRunnable24; the audio receiver starts it in the Paused state and stops
	 * it in the others.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable24(this));
	/**
	 * Posted on the seek bar one second later by updateSeekBar while audio is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable18(this);
	
	/**
	 * Builds the "listening to" text for the given item.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String trackName = "";
		if (item != null) {
			// With a title, artist, album and year go in parentheses in that order, skipping empty
			// ones and joined by ", ".
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Example: title "T", artist "A", no album and year "Y" give "T (A, Y)"; a title
				// alone gives "T".
				if (!hasArtist && !hasAlbum && !hasYear) {
					trackName = item.getTitle();
				} else {
					trackName = item.getTitle() + " (";
					if (hasArtist == true) {
						trackName += artist;
						if (hasAlbum == true) {
							trackName += ", " + album;
						}
						if (hasYear == true) {
							trackName += ", " + year;
						}
					} else if (hasAlbum == true) {
						trackName += album;
						if (hasYear == true) {
							trackName += ", " + year;
						}
					} else if (hasYear == true) {
						trackName += year;
					}
					trackName += ")";
				}
				// Items that show their URI get it after a space, e.g. "T (A, Y) uri".
				if (item.showsUri()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += item.getUri();
				}
			} else {
				// Without a title the URI alone is used, and artist, album and year are skipped
				// even if present.
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0) {
					trackName = item.getUri();
				}
			}
		}
		// trackName may still be empty here, with no title and no URI. Then "" is returned, so the
		// callers fall back to the app name.
		return (trackName.length() > 0) ? getString(R.string.listening_to, trackName) : "";
	}
	
	/**
	 * Sets the item at index as ringtone, notification or alarm sound by starting
	 * SetRingtoneService; each failing check shows a toast instead.
	 */
	private void setRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		// External storage must be mounted; the toast names the sound type through
		// getRingtoneTypeName.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					// Live streams can't become ringtones.
					if (item.getStreamType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (hasPhone() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The service gets the item, the playlist folder it lives in and the
						// RingtoneManager type.
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);
		// The ad manager is told before the default back handling runs.
		super.onBackPressed();
	}
	
	/**
	 * Handle onClick events
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Handing the playlist over first makes the service play this list; the track
					// index falls back to 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
				// When the service plays this list it moves the track; otherwise only the local
				// current index moves and the list redraws, so the next play starts there.
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders; anything other than SEQUENTIAL counts as
				// shuffled and switches back.
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {	
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
				// new mode.
				RepeatMode repeatMode = getRepeatMode();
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
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		
		// Menu items carry the adapter position as their id; adding windowOffset gives the
		// playlist index, e.g. position 2 with offset 10 is item 12. Id -1 goes to the superclass.
		int index = item.getItemId();
		if (index != -1) {
			index += windowOffset;
			// Groups: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info, 11 download and
			// play, 12 download, 13 cancel download, 14 and 15 play, 16 pause, 17 stop, 18 reset
			// to start, 19 delete from cache.
			switch(item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Share
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(index);
							if (selectedItem != null) {
								String trackName = buildNowPlayingText(selectedItem);
								// An item with neither title nor URI gives empty text, so the app
								// name is shared instead.
								if (trackName.length() == 0) {
									trackName = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
				        		intent.setType("text/plain");
				        		intent.putExtra(Intent.EXTRA_TEXT, trackName);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					// Track info
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							selectedItem.getStreamType().isLive();
							// Dialog 3 is the progress dialog; its onPrepareDialog starts the info
							// task for pendingItem.
							pendingItem = selectedItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					// Download and play
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							// Only cacheable, non-live items are downloaded; with a bound cache
							// service the call is direct, otherwise a DOWNLOAD intent starts the
							// service with AUTOPLAY true.
							if (selectedItem.isCacheable() == true) {
								if (!selectedItem.getStreamType().isLive()) {
									if (cacheService != null) {
										cacheService.startDownload(selectedItem.getUri(), false, true);
									} else {
										Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
										intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				case 12:
					// Download
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							if (selectedItem.isCacheable() == true) {
								// Mirrors group 11 with AUTOPLAY false.
								if (!selectedItem.getStreamType().isLive()) {
									if (cacheService != null) {
										cacheService.startDownload(selectedItem.getUri(), false, false);
									} else {
										Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
										intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a bound cache service; there is no intent fallback.
					if (playlist != null && cacheService != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							cacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				case 14:
					// Play
					playTrack(index);
					break;
				case 15:
					// Resume
					playTrack(index);
					break;
				case 16:
					// Pause
					if (audioService != null) {
						if (playlist != null) {
							boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
							// Pause and stop act only when the service plays this playlist and the
							// chosen row is its current track; autoplay is turned off first.
							if (isActive && playlist.isCurrentIndex(index)) {
								audioService.refresh();
								audioService.setAutoPlay(false);
								startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
							}
						}
					}
					break;
				case 17:
					// Stop
					if (audioService != null) {
						if (playlist != null) {
							boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
							if (isActive && playlist.isCurrentIndex(index)) {
								audioService.refresh();
								audioService.setAutoPlay(false);
								startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
							}
						}
					}
					break;
				case 18:
					if (audioService != null) {
						if (playlist != null) {
							boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
							boolean playlistChanged = false;
							// For the playing track the service seeks to 0 and the cached length
							// is reset to 0; for any other track only the cached length is reset,
							// which needs the cache service. The list redraws when either
							// happened.
							if (isActive && playlist.isCurrentIndex(index)) {
								audioService.refresh();
								audioService.setAutoPlay(false);
								audioService.seekTo(0);
								if (cacheService != null) {
									cacheService.setLength(playlist.getItemUri(index), 0);
								}
								playlistChanged = true;
							} else if (cacheService != null) {
								cacheService.setLength(playlist.getItemUri(index), 0);
								playlistChanged = true;
							}
							if (playlistChanged) {
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				case 19:
					// Delete from cache
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							// Deletion is direct with a bound cache service, otherwise sent as a
							// DELETE intent.
							if (cacheService != null) {
								cacheService.deleteItem(selectedItem.getUri());
							} else {
								Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					// Unknown groups go to the superclass.
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflates the transport controls into the stub; if inflation yields nothing the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated root with the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException on a bad string; the title
						// then keeps its layout colour.
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// ignore
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}
		// Buttons are cached in fields so updatePlayPauseButtons reuses them.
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
		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, listHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121158_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB value: dark grey at alpha 0x7F, about half opaque, over the background image.
			frostingView.setBackgroundColor(0x7F333333);
		}
		boolean createDialog = false;
		// Restores the dialog, title and refresh flags saved in onSaveInstanceState under the same
		// keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// createDialog is true when the info progress or the info dialog was open; it only
			// feeds the load age below.
			if (pendingItem != null) {
				createDialog = true;
			} else {
				createDialog = showingTrackInfo;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// setTrackTitle writes statusText back, so the restored text survives the next
				// save.
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsReload = false;
		// When the manager is neither loading nor expanding, this screen must load or build the
		// playlist itself; otherwise a manager broadcast will deliver it.
		if (Audio121158_PlaylistManager.isLoadingOrExpanding(this) == false) {
			// The PlaylistManager is not currently working on the playlist, so we have to do something with it.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121158_track_types, R.array.Audio121158_track_files);
			if (playlistExpandable) {
				// The playlist needs expanding. First we try to load it from disk.
				refreshPending = true;
				// Force a reload unless the track info dialog is being shown or restored.
				long maxAge = (!showingTrackInfo && !createDialog) ? 24 * 60 * 60 * 1000 : 0;
				loadPlaylist(maxAge);
			} else {
				// The playlist is complete, so we can use it.
				playlist = new PlaylistExpander(this)
					.setId("Audio121158/playlist_578173_608504_121158")
					.fromResources(this, R.array.Audio121158_track_files, R.array.Audio121158_track_titles,
							R.array.Audio121158_track_descriptions, R.array.Audio121158_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				// refreshList installs the adapter and restores the saved list position.
				refreshList(listView);
			}
		} else {
			// The PlaylistManager is working on the playlist; wait for it to finish.
			if (savedInstanceState == null) {
				// Only on a fresh start; a restored instance already has both flags from the
				// bundle.
				refreshPending = playlistExpandable = Playlist.isExpandable(this, R.array.Audio121158_track_types, R.array.Audio121158_track_files);
			}
			if (Audio121158_PlaylistManager.isExpanding(this)) {
				// showRefreshProgress defers the spinner until the refresh menu item exists.
				showRefreshProgress();
			}
		}
		// Volume keys control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		InterstitialAdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			int rotation = display.getRotation();
			displayRotation = rotation;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = null;
		// Only the list view is registered for context menus in onCreate, so menuInfo is an
		// AdapterContextMenuInfo.
		info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + windowOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					// Each entry uses its group for the action and the adapter position as its id,
					// which onContextItemSelected maps back with windowOffset.
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry is offered only on devices with telephony.
				if (ringtoneEnabled && hasPhone()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// Ids: 0 about dialog, 2 track info, 3 indeterminate progress while info is fetched.
			// Content for 2 and 3 is filled in onPrepareDialog each time the dialog is shown.
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case 2:
				// Track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
					.setOnCancelListener(new CancelFlagListener(this))
					.create();
				break;
			case 3:
				// Getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes through CancelTaskListener12.
				progressDialog.setOnCancelListener(new CancelTaskListener12(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// Locate MenuItem with ShareActionProvider
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// The provider is kept so setTrackTitle can rebuild its intent whenever the title
				// changes.
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider = provider;
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Refresh exists only for expandable playlists; a spinner requested before the menu
		// existed is shown now that the item is known.
		if (refreshPending) {
			// The refresh action is only offered when the playlist can be expanded.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (currentTask != null) {
			// cancel(true) also interrupts the task's worker thread if it is running.
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		// Drops the background drawables so the image can be reclaimed with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List position plus windowOffset gives the playlist index; negative results are ignored.
		int index = position + windowOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// The list position is saved before expanding so refreshList can restore it when
				// the new playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// Shuffle entries leave handled false, so ActionBarHelper.handleMenuItem and the
			// superclass still receive the item after the mode changes.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat entries count as handled only with a playlist; without one the mode is
				// left alone.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}
				// The toast appears whether or not a playlist exists.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		// A handled item stops here; otherwise ActionBarHelper and then the superclass get it.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// Stores the scroll position and playback index in the activity's private preferences for
		// refreshList.
		saveListPosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Fills dialog 2 from the track fields each time it is shown; for artist, album, year,
			// shoutcast and description the heading, line and text are shown together when the
			// value is non-empty and all hidden otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						titleText.setText(trackTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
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
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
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
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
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
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting runs ScrollRunnable15 after the new text is laid out;
							// trackInfoScrollY holds the offset saved in onSaveInstanceState.
							scrollView.post(new ScrollRunnable15(this, scrollView));
						}
					}
				} else {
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
		} else if (id == 3) {
			// Dialog 3 starts the fetch for pendingItem: a live stream gets StreamInfoTask, an
			// asset gets AssetInfoTask on its file descriptor, anything else RemoteInfoTask;
			// results come back through the listener objects.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getStreamType().isLive()) {
					// A live URI equal to lastHtml skips the fetch and goes straight to
					// postTrackInfo with empty metadata.
					if (isDifferentFromLastHtml(item.getUri())) {
						pendingItem = item;
						ItemListener callback = new ItemListener(this, item);
						StreamInfoTask task = new StreamInfoTask(callback);
						currentTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					ItemInfoCallback2 listener = new ItemInfoCallback2(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						currentTask = task;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Joins the playlist folder and file name, e.g. "music" and "a.mp3"
							// give "music/a.mp3"; a null or empty folder leaves "a.mp3".
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							// If the asset can't be opened, the task and pending item are cleared
							// and ItemPlayRunnable is posted for the item.
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ItemPlayRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						currentTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (handler != null) {
				// With no pending item, TrackInfoErrorRunnable16 is posted instead.
				handler.post(new TrackInfoErrorRunnable16(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries matching the stored shuffle and repeat modes each time the
		// menu opens.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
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
				MenuItem checkedItem = subMenu.findItem(itemId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			// Only expandable playlists are reloaded: EXPANDED repeats the expansion, SAVED
			// reloads from disk with a one-day limit (86,400,000 ms); any other status leaves the
			// playlist as is.
			PlaylistStatus status = Audio121158_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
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
		// Applied once and cleared, so later resumes keep the user's own scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		InterstitialAdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// onPause clears this flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys here must match the ones onCreate and onRestoreInstanceState read.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The offset is read only while dialog 2 is showing; otherwise none is saved
					// and onCreate reads 0.
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getStreamType(this);
		// bindRequested prevents a second bind before the connection reports back; onStop resets
		// both flags.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null; onStop unregisters and nulls
		// it, keeping one registration per start.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio121158$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio121158$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio121158$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Brings the seek bar, times and buttons in line with the service; before the service
		// connects it just disables the bar.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio121158_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		// Unbinds even when the connection never completed, since bindService was already called.
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Dropping these views makes setTrackTitle and updateSeekBar look them up again; a null
		// trackTitleView also makes updateSeekBar reload the title from the service.
		trackTitleView = null;
		seekBar = null;
		// Also resets refreshInProgress, so a stopped screen doesn't reopen the spinner on its
		// own.
		hideRefreshProgress();
		InterstitialAdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint () {
		AudioService audioService = this.audioService;
	}
	
	private void loadPlaylist(long maxAgeMillis) {
		// Asks the manager to load the saved JSON file with the given age limit in milliseconds;
		// the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.action.LOAD", null, this, Audio121158_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121158_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls swap the playlist into it, keeping
			// the same adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121158));
			} else{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore the saved list position.
			SharedPreferences myPrefs = getPreferences(MODE_PRIVATE);
			if (myPrefs != null) {
				// Defaults of 0 put the list at the top when nothing was saved.
				int position = myPrefs.getInt("listIndex", 0);
				int top = myPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			if (needsReload && playlist != null && audioService != null) {
				boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				// Restarts at track 0 when the service is still preparing, or paused on another
				// playlist.
				if (audioService.isPreparing() || (audioService.isPaused() && !isCurrent)) {
					playTrack(0);
				}
				needsReload = false;
			}
		}
	}
	
	/**
	 * Fills the track info fields from the item and, when available, its stream metadata.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// metadata is compared by reference with the shared empty instance.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// A non-empty song title goes below the item title after a blank line, e.g.
				// "Station", empty line, "Song".
				trackTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackTitle = item.getTitle();
			}
			// Five lines: online or offline (non-zero status means online), current and unique
			// listeners, peak, maximum, bitrate.
			trackShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		// Artist, album and year are always blank here, so dialog 2 hides those rows.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}
	
	void postTrackInfo(final AudioItem item, final StreamMetadata data) {
		// Called when a fetch finishes: clears the task and pending item, then posts
		// TrackReloadRunnable on the handler created with the activity.
		currentTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackReloadRunnable(this, item, data));
		}
	}
	
	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// Compared with the playlist field, which the receivers have already set to
				// newPlaylist; if the service holds that same object only the state is copied.
				if (!serviceList.equals(playlist)) {
					// A service playing some other playlist keeps it untouched.
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int listIndex = serviceList.getCurrentIndex();
					// The service's index is trusted only when it points at the item actually
					// playing; otherwise that item is looked up in the new playlist, first as an
					// item, then by URI. Example: playing item at index 3 of the old list but 5 of
					// the new one sets index 5; if not found the index stays.
					if (listIndex == -1 || !AudioItem.isSameItem(serviceList.getItem(listIndex), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							listIndex = newPlaylist.indexOf(serviceItem);
							if (listIndex == -1) {
								listIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						} else {
							listIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(listIndex)) {
						newPlaylist.setCurrentIndex(listIndex);
					}
				}
				// The new playlist takes the service's player state before being handed over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	private void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (shuffleMode) {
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
	
	private void setShuffleMode(PlayOrder mode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			// The local playlist is reordered when shuffle is switched on.
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					// The service's copy is shuffled only when its order differs from the local
					// one, so a shared order isn't reshuffled.
					boolean isCurrent = servicePlaylist.hasSameOrder(playlist);
					if (!isCurrent) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// PLAYLIST_MODE in these preferences is what getShuffleMode reads back.
		SharedPreferences myPrefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (myPrefs != null) {
			SharedPreferences.Editor editor = myPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu paths pass null and get no toast.
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);	
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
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
	
	private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
		// Repeat mode goes to the service, the local playlist, the indicator and REPEAT_MODE in
		// preferences, where getRepeatMode reads it.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences myPrefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (myPrefs != null) {
			SharedPreferences.Editor editor = myPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);	
		}
	}
	
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Shows the pause button while this playlist is playing, the play button otherwise.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Exactly one button is visible: pause only when playing and this playlist is the
		// service's.
		boolean visible = false;
		if (isPlaying) {
			if (isPlaylistActive()) {
				visible = true;
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (visible) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (visible) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	boolean isCached(String uri) {
		// A URI counts as cached when the bound cache service maps it to an existing file; without
		// the service or with an empty URI it is false.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}
	
	boolean isDifferentFromLastHtml(String html) {
		// A null URI gives false, so it is treated as already seen.
		boolean retVal = (html != null && !html.equals(lastHtml));
		
		return retVal;
	}
	
	void playTrack(int index) {
		AudioItem item = null;
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Requires an installed list adapter; the item comes from the adapter at the index the
		// playlist was just set to.
		item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the view makes the next updateSeekBar reload the title from the
				// service.
				trackTitleView = null;
				// If not yet bound, the same play intent is used to bind; otherwise the seek bar
				// is refreshed right away.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}
	
	final void setTrackTitle(String trackTitle) {
		// Records the text, shows it and rebuilds the share intent so the action-bar share follows
		// the track.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}
	
	final void setTimeCurrent(String timeString) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}
	
	private void setTimeTotal(String timeString) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeString);
		}
	}
	
	void pauseProgressTicker() {
		// Stops the ticker and makes the time visible so it isn't left hidden; nothing happens
		// until timeCurrentView has been looked up.
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	void resumeProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}
	
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			// Rewinds both the bar and the elapsed time.
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}
	
	private String getRingtoneTypeName(int type) {
		// Names the sound type in toasts; any type other than the three RingtoneManager ones
		// throws IllegalArgumentException.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	/**
	 * Asks the playlist manager to expand the playlist, e.g. when the user selects Refresh.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121158_PlaylistManager.class);
		// Built without fromResources and stored as the manager's current playlist together with
		// the array ids; PLAYLIST_EXPANDED later reads it back.
		Playlist expandedPlaylist = new PlaylistExpander(this)
			.setId("Audio121158/playlist_578173_608504_121158")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (expandedPlaylist != null) {
			Audio121158_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121158_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121158_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121158_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121158_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121158_playlist.json");
			// The manager saves after expanding, so the receiver doesn't call savePlaylist on this
			// path.
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			// If the builder returns null, the current playlist is redrawn as is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences myPrefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (myPrefs != null) {
			// The stored name must match a RepeatMode constant; with nothing stored OFF is used.
			// The playlist and service fallbacks apply only when getSharedPreferences returns
			// null.
			repeatMode = RepeatMode.valueOf(myPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
		PlayOrder order = null;
		SharedPreferences myPrefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (myPrefs != null) {
			// Same scheme as getRepeatMode, with SEQUENTIAL as the default order.
			order = PlayOrder.valueOf(myPrefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	
	private void saveListPosition() {
		// Stores the first visible row and its pixel offset, e.g. row 7 scrolled up by 20 px gives
		// listIndex 7 and listTop -20, which refreshList passes to setSelectionFromTop.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences myPrefs = getPreferences(MODE_PRIVATE);
		if (myPrefs != null) {
			SharedPreferences.Editor editor = myPrefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	private void showRefreshProgress() {
		// With the refresh item present the spinner shows now; otherwise refreshInProgress records
		// the request for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	final void updateSeekBar() {
		// Looked up on every call because onStop drops the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service plays this playlist.
			if (audioService != null && isPlaylistActive()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// Max is the duration, so progress uses the same unit as the service position.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seek = audioService.getPosition();
					// -1 means no known position or duration; the display falls back to 0:00.
					if (seek != -1) {
						seekBar.setProgress(seek);
						String seekString = TimeFormatter.format(seek);
						setTimeCurrent(seekString);
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						String durationString = TimeFormatter.format(duration);
						setTimeTotal(durationString);
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// While playing, seekUpdater runs one second later.
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new PositionSeekListener is set on each call.
				seekBar.setOnSeekBarChangeListener(new PositionSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	final boolean isPlaylistActive() {
		// Uses isSamePlaylist rather than ==; false whenever the service or the playlist is
		// missing.
		boolean retVal = (audioService != null && this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist()));
		return retVal;
	}
	
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.action.SAVE", null, this, Audio121158_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121158_playlist.json");
		// The playlist must reach the manager before the SAVE intent starts, since the intent
		// carries only the file name.
		Audio121158_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}
	
	/**
	 * Returns true unless the device reports no telephony.
	 */
	private boolean hasPhone() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean retVal = (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return retVal;
	}
	
	private Intent createShareIntent() {
		String trackName = "";
		// Prefers the service's now-playing text unless it equals no_track, adding the item's URI
		// when it shows URIs.
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem nowPlayingItem = audioService.getCurrentItem();
			if (nowPlayingItem != null) {
				if (nowPlayingItem.showsUri()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += nowPlayingItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Without a service track, the playlist's current item is described by
			// buildNowPlayingText.
			trackName = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (trackName.length() == 0) {
			// With nothing else to say, the text names the app.
			trackName = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackName);
		return intent;
	}
}
