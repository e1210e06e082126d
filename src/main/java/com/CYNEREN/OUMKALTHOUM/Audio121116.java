/*
 * Runs the track list screen: a fixed set of audio tracks shown in a list over a control bar with
 * play, pause, previous, next, shuffle, repeat, a seek bar and time labels, all driven through a
 * bound AudioService. The playlist is either built at once from resource arrays or, when
 * Playlist.isExpandable says so, loaded, expanded and saved as a JSON file by
 * Audio121116_PlaylistManager. The manager's replies reach the Audio121116$ receivers, which read
 * and write this class's package-private fields directly. onStart binds the service and registers
 * three receivers; onStop unregisters them, unbinds and saves an expandable playlist, so
 * broadcasts are handled only between those calls. Shuffle and repeat live in shared preferences
 * and are copied into both the local and the service playlist. Row context menus offer ringtones,
 * sharing, track info dialogs and cache downloads.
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
 * Also the click listener for every control in the music bar; onClick tells them apart by view id.
 */
public class Audio121116 extends SherlockListActivity
		implements View.OnClickListener {

	// Primary Playlist object:
	Playlist playlist;
	
	// Index of the action bar theme:
	int selectedIndex = -1;
	
	// Starting index of list child views, accounting for header rows:
	private int listOffset;

    // The default stream type:
    private StreamType streamType = StreamType.STREAM;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring its provider.
	 */
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	
	/**
	 * Created on first use by showToast and reused after that, so each message swaps the text of
	 * the same toast.
	 */
	private Toast toast = null;
	
	/**
	 * Inflated in onCreateDialog for dialog 2, filled by onPrepareDialog, and read for its scroll
	 * offset in onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * The trackInfo strings are set by applyTrackInfo and saved and restored through the instance
	 * bundle; a null or empty one hides its heading, line and text in dialog 2.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's scroll view; it is written to the bundle only while the dialog
	 * is showing, so a restore without it reads 0.
	 */
	int trackInfoScrollY;
	
	// Playback service:
	boolean serviceBound = false;
	/**
	 * Set wherever bindService is called and cleared in onStop; it stops onStart from binding
	 * again before the connection has reported back.
	 */
	private boolean bindRequested = false;
	/**
	 * Binding is asynchronous, so this can be null when a control is tapped, and callers check it
	 * first; onDestroy clears it.
	 */
	AudioService audioService;
	
	// Cache service:
	boolean cacheBound;
	/**
	 * When null, download and delete actions start AudioCacheService with an intent instead of
	 * calling it; cancelling a download needs it set.
	 */
	AudioCacheService cacheService;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistSyncTask playlistSyncTask;
	
	PlaylistSyncTask trackListTask;
	
	// Playlist manager service receiver:
	private Audio121116$PlaylistManagerReceiver playlistReceiver;
	
	// Audio service receiver:
	private Audio121116$AudioServiceReceiver serviceReceiver;

	// Ringtone variables:
	private boolean ringtoneEnabled = true;
	/**
	 * Each of the three ringtone flags gates both the context menu entry and the action taken when
	 * that entry is chosen.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	/**
	 * Each receiver field is null outside the span from onStart to onStop, and the null checks in
	 * onStart keep a receiver from being registered twice.
	 */
	private Audio121116$SetRingtoneReceiver ringtoneReceiver;
	
	// Whether the playlist is expandable. If so, we offer the ability to refresh the playlist.
	private boolean playlistExpandable;
	
	// Whether we need to have a Refresh action:
	private boolean needRefresh;
	
	// Whether to show the refresh menu item as a spinner:
	private boolean refreshSpinning;
	
	/**
	 * Gates the Share entry of the row context menu and its handling.
	 */
	private boolean shareEnabled = true;
	
	/**
	 * Cleared in onCreate; while set, applyListAdapter may start track 0 and then clears it.
	 */
	boolean refreshPending;
	/**
	 * Last text passed to setTrackTitle. It is saved in the bundle, and the service receiver
	 * compares it with the no_track string to decide whether a stop clears the title.
	 */
	String statusText;

	// Other variables:
	boolean showingTrackInfo;
	boolean blinkVisible = false;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared on every onPause.
	 */
	private boolean configRetained;
	/**
	 * Item whose track info is being fetched behind dialog 3; it is saved in the bundle, and when
	 * it is present at creation the playlist is loaded with a max age of 0.
	 */
	AudioItem pendingItem;
	
	// Display elements:
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * Looked up again by each updateSeekBar call and nulled in onStop, so users must check it for
	 * null.
	 */
	SeekBar seekBar;
	/**
	 * Its drawables are released in onDestroy.
	 */
	private ImageView backgroundImage;
	
	// Menu items:
	private MenuItem refreshMenuItem;
	
	/**
	 * updatePlayPauseButtons shows one of these two buttons and hides the other.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	// Used for posting events to the UI thread:
	private final Handler uiHandler = new Handler();
	
	// Display rotation at creation:
	private int rotation = -1;
	
	// Saved list state:
	private Parcelable listState;
	
	// Track info task:
	TrackInfoTask3 trackInfoTask;
	/**
	 * Compared with a live stream's URI by isNewTrack, where an equal URI skips a new
	 * StreamInfoTask; it is also saved in the bundle.
	 */
	volatile String lastHtml;
	
	private static boolean playlistEnabled = true;
	
	/**
	 * Static, so shared by every instance; decides whether the action bar shows home as up for the
	 * list screen.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	
	// Audio service connection:
	private ServiceConnection playbackConnection = new PlaybackServiceConnection6(this);
	    
	// Cache service connection:
	private ServiceConnection cacheConnection = new CacheServiceConnection17(this);
	
	/**
	 * Drives BlinkRunnable11; startProgressTimer starts it only when the current time label has
	 * already been found.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable11(this));
	
	/**
	 * Posted on the seek bar one second after updateSeekBar whenever the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable9(this);
	
	/**
	 * Builds the share text "title (artist, album, year) source" and leaves out empty parts. For
	 * example, title "T", artist "A" and year "Y" give "T (A, Y)". With no title only the source
	 * is used. A non-empty result is wrapped in R.string.listening_to; an empty one stays "".
	 */
	private String describeItem(AudioItem item) {
		String result = "";
		if (item != null) {
			String title = item.getTitle(); 
			if (title != null && title.length() > 0) {
				result = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				 
				// The parenthesis appears only when at least one of artist, album or year is
				// non-empty, and the parts inside are comma-separated in that order; for example,
				// album "B" alone gives "T (B)".
				if (hasArtist || hasAlbum || hasYear) {
					result = result + " (";
					if (hasArtist) {
						result = result + artist;
						if (hasAlbum) {
							result = result + ", " + album;
						}
						if (hasYear) {
							result = result + ", " + year;
						}
						
					} else if (hasAlbum) {
						result = result + album;
						if (hasYear) {
							result = result + ", " + year;
						}
					} else if (hasYear) {
						result = result + year;
					}
					result = result + ")";
				}
				// The URI follows after a space; for example, title "T" with a shown URI u gives
				// "T u".
				if (item.showsUri()) {
					if (result.length() > 0) {
						result = result + " ";
					}
					result = result + item.getUri();
				}

			} else {
				// Without a title only the URI is used, and an empty URI leaves the result empty.
				String source = item.getUri();
				if (source != null && source.length() > 0) {
					result = item.getUri();
				}
			}
		}
		return (result.length() > 0) ? getString(R.string.listening_to, result) : "";
	}

	/**
	 * Sets the audio item at the specified index to be the system notification, 
	 * ringtone or alarm tone, depending on the specified type constant.
	 * 
	 * @param index	Position of the current item in playlist.
	 * @param type Ringtone type (ringtone, notification, alarm).
	 */
	private void setRingtoneFor(int index, int type) {
        // Checks run in this order: external storage mounted, playlist present, valid index, not a
        // live stream, and telephony for the ringtone type. The first failure shows a long toast
        // and nothing is started.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if (playlist != null) {
    			AudioItem item = null;
    			if (playlist.isValidIndex(index)) {
    				item = playlist.getItem(index);
    			}
    			if (item != null) {
    				if (item.getStreamType().isLive()) {
    					// ringtoneTypeName supplies the type's name for the message and throws for
    					// any type other than the three RingtoneManager ones.
    					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG)
    						.show();
    				} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
							.show();    					
    				} else {
    					// SetRingtoneService does the work, and its outcome comes back as a
    					// broadcast to Audio121116$SetRingtoneReceiver.
    					Intent intent = new Intent(this, SetRingtoneService.class);
    					intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
    					intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    					intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
    					startService(intent);
    				}
    			} else {
    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
    					.show();
    			}
    		} else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
        } else {
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), 
        			Toast.LENGTH_LONG)
            	.show();        				
        }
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
	 * Service commands are sent as startService intents built from the action strings the bound
	 * service returns, so play, pause and stop do nothing until audioService is set.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play first makes the service use this playlist, then asks it to play the
					// playlist's current index, or 0 without a playlist.
					audioService.setPlaylist(playlist);					
					audioService.refresh();
				
					// The play intent names the service class explicitly and carries the track
					// index plus player type 0.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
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
				// While the service holds this playlist it moves to the track itself; otherwise
				// only the local selection moves and the list is redrawn. Next does the same with
				// a MANUAL advance.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE, showing a toast for the new order.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each.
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

	/**
	 * Rows put their list position in the item id and the action in the group id, as set in
	 * onCreateContextMenu, and the playlist index is listOffset plus that position. Groups with no
	 * case here go straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean consumed = false;
		int itemId = aItem.getItemId();
		// An item id of -1 carries no row, so only the superclass handles it.
		if (itemId != -1) {
			int index = listOffset + itemId;
			switch (aItem.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtoneFor(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtoneFor(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtoneFor(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							String intro = describeItem(item);
							// With nothing to describe, the text falls back to
							// R.string.listening_to filled with the app name that ActionBarHelper
							// gives for selectedIndex.
							String txt = intro.length() == 0 ? 
									getString(R.string.listening_to, ActionBarHelper.getAppName(this, selectedIndex)) : intro;		
	
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, txt);					
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
								.show();								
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
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						// Group 6 only records the item and opens dialog 3; onPrepareDialog then
						// starts the matching info task.
						item.getStreamType().isLive();
						pendingItem = item;
						showDialog(3);
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					// Live streams and items that aren't cacheable are skipped. Group 11 passes
					// true as the last startDownload argument and AUTOPLAY true in the fallback
					// intent; group 12 passes false to both.
					if (item != null && item.isCacheable() && !item.getStreamType().isLive()) {
						if (cacheService != null) {
							cacheService.startDownload(item.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							startService(intent);							
						}
					}
				}				
				break;
			case 12: // Download without playing
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isCacheable() && !item.getStreamType().isLive()) {
						if (cacheService != null) {
							cacheService.startDownload(item.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}				
				break;
			case 13: // Cancel download
				// Cancelling has no intent fallback, so it needs the bound cache service.
				if (playlist != null && cacheService != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						cacheService.cancelDownload(item.getUri());
					}
				}
				break;				
			// Groups 14 and 15 both play the chosen row.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Groups 16 and 17 act only when the row is the current track of the playlist
					// the service holds; autoplay is switched off before the pause or stop is
					// sent.
					boolean reselected = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (reselected) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean reselected = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (reselected) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));							
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean reselected = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					boolean changed = false;
					if (reselected) {
						// Reselected current track. Simply seek to the beginning:
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						// The cached length for the row's URI is reset to 0 in either branch, and
						// the list is redrawn only if something changed.
						if (cacheService != null) {
							cacheService.setLength(playlist.getItemUri(index), 0);
						}
						changed = true;
					} else {
						if (cacheService != null) {
							cacheService.setLength(playlist.getItemUri(index), 0);
							changed = true;
						}
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						if (cacheService != null) {
							// Deleting prefers the bound cache service and otherwise sends a
							// DELETE intent carrying the URI.
							cacheService.deleteItem(item.getUri());
						} else {
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}					
				}
				break;
			default:
				return super.onContextItemSelected(aItem);
			}
			// Every listed group counts as consumed even when its guard skipped the action.
			consumed = true;
		}
		if (!consumed) {
			consumed = super.onContextItemSelected(aItem);
		}
		return consumed;
	}

	/**
	 * Order matters here. The layout and the control stub must exist before buttons are looked up.
	 * The saved fields must be restored before the playlist branch reads showingTrackInfo and
	 * pendingItem to pick the load age.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Set up the music controls:
		ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls); 
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);			
			// NO_ID keeps the inflated layout's own id rather than assigning a new one.
			stub.setInflatedId(View.NO_ID);
			
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A bad color string makes parseColor throw, and the catch keeps the
						// default color.
						int textColor = Color.parseColor("#bebebe");	
						trackTitle.setTextColor(textColor);
					} catch (IllegalArgumentException e) {							
					}
				}				
			}
		}
		
        // Set up player buttons:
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
        
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }
        
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
        	shuffleIndicator.setOnClickListener(this);
        }
        
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
        	repeatIndicator.setOnClickListener(this);
        }
        
		// -1 marks the theme as not yet fetched, so it is read only once per instance.
		if (selectedIndex == -1) {
			selectedIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = this.getSupportActionBar();
		if (ab != null) {
			boolean showUp = themeHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(ab, false, showUp);
			ActionBarHelper.applyTheme(this, ab, selectedIndex);			
		}
		
        ListView list = getListView();
        // Rows get a context menu, built in onCreateContextMenu.
        registerForContextMenu(list);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121116_background_image);
        }
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);        	
        }

        // Keys match those written in onSaveInstanceState, and a saved status text is put back on
        // the title at once.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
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
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");            
        }
        refreshPending = false;
		
        // If the playlist manager is away loading or expanding a playlist, don't load the old playlist:
		if (!Audio121116_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists come back later through the manager's broadcasts, whose
			// receiver applies the list adapter; fixed playlists are built and shown here.
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio121116_track_types, R.array.Audio121116_track_files);        	
			if (playlistExpandable) {
				needRefresh = true;
				// Load the playlist, with no max age while track info is shown or pending:
				long age = 86400000;
				if (showingTrackInfo || pendingItem != null) {
					age = 0;
				}
				// The limit travels to the manager as MAX_AGE_MILLISECS, and the default 86400000
				// ms is one day.
				loadPlaylist(age);
			} else {
				// Non-expandable playlists are built synchronously from the four resource arrays
				// with the saved modes and bound to the list at once.
				playlist = new PlaylistExpander(this)
					.setId("Audio121116/playlist_578173_608504_121116")
					.fromResources(this, 
							R.array.Audio121116_track_files,
							R.array.Audio121116_track_titles, 
							R.array.Audio121116_track_descriptions, 
							R.array.Audio121116_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
	            applyListAdapter(list);        	        	
	        }
		} else {
			// While the manager is busy the old playlist is left alone. A fresh start still
			// decides whether Refresh is offered, and a running expansion shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio121116_track_types, R.array.Audio121116_track_files);
				needRefresh = playlistExpandable;
			}
			if (Audio121116_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        InterstitialAdManager.showBanner(this, (LinearLayout)this.findViewById(R.id.contentLayout));

        ScreenHelper.apply(this);		
		Display screen = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();			
		if (screen != null) {
			rotation = screen.getRotation();
		}
    }

	/**
	 * Entries carry the row position as item id and the action as group id, which
	 * onContextItemSelected decodes; an invalid index adds no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int itemId = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(itemId)) {
            AudioItem item = playlist.getItem(itemId);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only for a non-null item; otherwise a generic header is
                // used.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);	
            }
        	
            // The ringtone entry also requires hasTelephony, matching the check in setRingtoneFor.
            if (ringtoneEnabled && hasTelephony()) {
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

	@Override
	// Callback for creating dialogs that are managed (saved and restored) for you by the activity:
	protected Dialog onCreateDialog(int id) {
	    // Dialog ids are 0 for about, 2 for track info, and 3 for the progress shown while
	    // fetching it; any other id goes to the superclass.
	    Dialog dialog;
	    switch(id) {
	        case 0: // Dialog created by DialogFactory:
	        	dialog = DialogFactory.createAboutDialog(this);
	        	break;
	        
	        case 2: // Track info
	            LayoutInflater factory = LayoutInflater.from(this);
	            // Kept in trackInfoView so onPrepareDialog can refill it each time the dialog is
	            // shown.
	            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	            dialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
	                .setOnCancelListener(new DismissFlagListener(this))
	                .create();
	        	break;
		    case 3: // Getting track info
		    	// Dialog 3 is an indeterminate progress dialog, and cancelling it goes to
		    	// PlayerDialogCancelListener2.
		    	ProgressDialog progress = new ProgressDialog(this);
		    	dialog = progress;
		    	progress.setMessage(getString(R.string.getting_track_info));
		    	progress.setIndeterminate(true);
		    	progress.setOnCancelListener(new PlayerDialogCancelListener2(this));
		    	break;	        
	        default:
	            dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}
	
	/**
	 * The share provider is stored so setTrackTitle can update its intent later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider = shareProvider;
	    		if (shareProvider != null) {
	    			shareProvider.setShareHistoryFileName("share_history.xml");
	    			shareProvider.setShareIntent(buildShareIntent());
	    		}
			}
		} else {
			menu.removeItem(R.id.share);			
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// A spinner requested before the menu existed, recorded in refreshSpinning, is shown now
		// that the refresh item exists; without needRefresh the item is removed.
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;	
			menu.removeItem(R.id.refresh);
		}
		
	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running track info task and drops the pending item, the service reference and the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);		
		super.onDestroy();

		AudioService svc = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * A tap plays the row at listOffset plus position, and a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}
	
	/**
	 * Items left with result false, whether unlisted or skipped by a guard, go to ActionBarHelper
	 * and then to the superclass.
	 */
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
		case R.id.refresh:
			// The scroll position is saved first so applyListAdapter can restore it once the
			// expanded playlist arrives.
			savePosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			result = true;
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
				AudioService svc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		if (!result) {
			result = ActionBarHelper.handleMenuItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);			
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);		
		super.onPause();
		// Saving here lets applyListAdapter put the list back at the same row after a reload.
		savePosition();
		configRetained = false;
	}
	
	/**
	 * Dialog 2 is refilled from the trackInfo fields each time it is shown, and dialog 3 starts
	 * the background fetch for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
		super.onPrepareDialog(id, dlg);
		if (id == 2) {
			// Nothing is filled unless showingTrackInfo is set and the view has been inflated.
			if (showingTrackInfo && trackInfoView != null) {
				
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						// A missing title shows a placeholder text instead of hiding the row,
						// unlike the other fields.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Each of artist, album, year, shoutcast and description shows or hides its
				// heading, line and text together, depending on whether its text is empty.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	            View artistLine = trackInfoView.findViewById(R.id.artist_line);
	            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
	            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
	            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
	            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
	                    // The scroll is posted to the scroll view rather than run now, so it
	                    // happens after the new text is in place.
	                    ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	                    if (scrollView != null) {
	                        scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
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
        	// pendingItem is set by the track info context action before showDialog(3).
        	AudioItem item = pendingItem;
        	if (item != null) {
        		// Live streams start a StreamInfoTask only when the URI differs from lastHtml; the
        		// same URI shows empty metadata at once.
        		if (item.getStreamType().isLive()) {
	                if (isNewTrack(item.getUri())) {
	                    pendingItem = item;
	                    PlaybackCallback callback = new PlaybackCallback(this, item); 	
	                    StreamInfoTask task = new StreamInfoTask(callback);
	                    trackInfoTask = task;	 
	                    task.execute(new String[]{item.getUri()});
	                } else {
	                	showTrackInfo(item, StreamMetadata.empty());
	                }	        		
        		} else {
			        pendingItem = item;
			        TrackInfoCallback8 callback = new TrackInfoCallback8(this, item); 
			        // Asset paths are prefixed with the playlist folder when one is set; for
			        // example, folder "a" and file "b.mp3" open "a/b.mp3".
			        if (item.isAsset()) {
			        	AssetInfoTask task = new AssetInfoTask(callback);
			        	trackInfoTask = task;
			        	try {
			        		String fileName = item.getUri();
			        		String folder = playlist != null ? playlist.getFolder() : null;
			        		if (folder != null && !"".equals(folder)) {
			        			fileName = folder + "/" + fileName;
			        		}
			        		AssetFileDescriptor afd = getAssets().openFd(fileName);
			        		task.execute(afd);
			        		
			        	} catch (IOException e) {
			        		// If the asset can't be opened, the fetch is abandoned and
			        		// ResetTrackInfoRunnable is posted for the item.
			        		e.printStackTrace();
			        		trackInfoTask = null;
			        		pendingItem = null;
			        		if (uiHandler != null) {
			        			uiHandler.post(new ResetTrackInfoRunnable(this, item));
			        		}		        		
			        	}
			        } else {
			        	// Other items are fetched from their URI by RemoteInfoTask, which is given
			        	// TrackInfoCallback8.
			        	RemoteInfoTask task = new RemoteInfoTask(callback);		        
			        	trackInfoTask = task;
			        	task.execute(new String[]{item.getUri()});
			        }
        		}
	        } else {
	        	// With no pending item, TrackInfoErrorRunnable8 is posted instead.
	        	if (uiHandler != null) {
	        		uiHandler.post(new TrackInfoErrorRunnable8(this));
	        	}
	        }
        }
		
	}

	/**
	 * Checks the submenu entries that match the saved shuffle and repeat modes each time the menu
	 * opens; a repeat mode with no case here checks Off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
        	SubMenu shuffleSub = shuffleMenu.getSubMenu();
        	if (shuffleSub != null) {
				int id = getShuffleMode() == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem sub = shuffleSub.findItem(id);
				if (sub != null) {
					sub.setChecked(true);
				}
        	}
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
        	SubMenu repeatSub = repeatMenu.getSubMenu();
        	if (repeatSub != null) {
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
				MenuItem sub = repeatSub.findItem(id);
				if (sub != null) {
					sub.setChecked(true);
				}        		
        	}
        }
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists the manager's last status decides. EXPANDED expands again,
		// SAVED reloads with a one-day limit, and any other status leaves the playlist alone.
		if (playlistExpandable) {
	        InterstitialAdManager.onActivityRestarted();
			PlaylistStatus status = Audio121116_PlaylistManager.readStatus(this);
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
		// Held until onResume, which applies it to the list view once and clears it.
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
	public Object onRetainNonConfigurationInstance (){
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}	
	
	/**
	 * Keys must match those read in onCreate; for example, StartProgressWhenActionReady carries
	 * refreshSpinning so a spinner requested before the menu existed survives recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Only a set pendingItem is written, so the restored value is null otherwise.
		if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the dialog is showing and its scroll
        // view exists.
        if (showingTrackInfo) {
        	if (trackInfoView != null) {
               	View scrollView = trackInfoView.findViewById(R.id.scrollview);
               	if (scrollView != null) {
               		trackInfoScrollY = scrollView.getScrollY();	
               		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
               	}
        	}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
    	outState.putBoolean("NeedRefreshAction", needRefresh);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
	}
	
    /**
     * Runs before each visible period and pairs with onStop; updateSeekBar runs last so the
     * controls reflect a service that is already connected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        InterstitialAdManager.onActivityStarted(this);
		// The action bar theme and the stream type preference are re-read on every start.
		ActionBarHelper.updateTheme(getSupportActionBar(), selectedIndex);		
        streamType = PodcastPreferences.getStreamType(this);
        if (!serviceBound && !bindRequested) {
        	bindRequested = true;
	        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
	        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
	        bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // The three receivers cover the service's state, text, position, track and error
        // broadcasts, the ringtone results, and the playlist manager's load, save, expand and
        // error reports.
        if (serviceReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            serviceReceiver = new Audio121116$AudioServiceReceiver(this);
            if (serviceReceiver != null) {
                registerReceiver(serviceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio121116$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }        	
        }
        
        if (playlistReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio121116$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }        	
        }

        updateSeekBar();
    }    
	
	@Override
	protected void onStop() {
		super.onStop();
		// Make sure the current playlist is stored:
		if (playlistExpandable && !Audio121116_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (playlistSyncTask != null) {
			playlistSyncTask.cancel(true);
			playlistSyncTask = null;
		}
			
        if (serviceBound || bindRequested) {
            // Unbinds when bound or when a bind is still pending. Unbinding resets bindRequested
            // too, so onStart will bind again.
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
		// trackTitleView and seekBar are dropped so they are looked up again, and a null
		// trackTitleView also lets updateSeekBar refill the title from the service.
		trackTitleView = null;
		seekBar = null;
		// Also clears refreshSpinning, so onCreateOptionsMenu won't show a stale spinner.
		hideRefreshSpinner();
        InterstitialAdManager.onActivityStopped(this);		
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}
	
	// Fills the track info fields from the item and its stream metadata:
	void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Metadata counts as present only when it isn't the shared empty instance, compared by
		// reference.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty song title is appended after two line separators; for example, item "R"
			// and song "S" give R, a blank line, then S.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The shoutcast text holds, one per line, the online or offline status, current and
			// unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
						Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
						Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
						Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so dialog 2 hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	// Handle an incoming track info task complete event:
	void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// Clearing the task and pending item first ends the fetch state, so pendingItem is no
		// longer saved; the display itself is posted through uiHandler.
		trackInfoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
	        uiHandler.post(new TrackInfoRunnable3(this, item, metadata));
		}
	}

	// Shuffle and repeat modes:
	private void updateShuffleIndicator(PlayOrder shuffleMode) {
	    // Any order other than SHUFFLE shows the off icon.
	    ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
	    if (shuffleIndicator != null) {
	    	switch (shuffleMode) {
		    	case SEQUENTIAL:
		    		shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
		    		break;
		    	case SHUFFLE:
		    		shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
		    		break;
		    	default:
		    		shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    	}
	    }
	}
	
	/**
	 * Sets up shuffle mode; handles indicator updates and preference saving. <b>Must be called in UI thread.</b>
	 * 
	 * @param shuffleMode	New shuffle mode.
	 * @param message		Message to pop up.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(shuffleMode);
			// The local list reshuffles on every switch to SHUFFLE, even when it was already
			// shuffled.
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// A service without a playlist is left alone, so only the local list and the preferences
		// change.
		Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (svcPlaylist != null) {
			svcPlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				// The service's list is reshuffled only when its order differs from the local list
				// or there is no local list, so a list sharing the local order isn't shuffled
				// twice.
				boolean needsShuffle = playlist != null ? !svcPlaylist.hasSameOrder(playlist) : true;
				if (needsShuffle) {
					svcPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		// Saved as PLAYLIST_MODE, which getShuffleMode reads back for the rest of the class.
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
	    ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
	    	switch (repeatMode) {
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
	    	}
		}
	}
	
	/**
	 * Sets up repeat mode; handles indicator updates and preference saving. <b>Must be called in UI thread.</b>
	 * 
	 * @param repeatMode	New repeat mode.
	 * @param message		Message to pop up.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Unlike shuffle, repeat goes to the service itself rather than to its playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	// Refreshes both indicators from the saved modes:
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing is true and the service holds this playlist; for example,
		// a playing service on another playlist still shows Play here.
		boolean ticking = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
	    	if (ticking) {
	    		playButton.setVisibility(View.GONE);
	    	} else {
	    		playButton.setVisibility(View.VISIBLE);
	    	}
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
	    	if (ticking) {
	    		pauseButton.setVisibility(View.VISIBLE);
	    	} else {
	    		pauseButton.setVisibility(View.GONE);
	    	}
    	}
	}
	
	// Whether the cache service holds a cached file for the given source:
	boolean isSourceCached(String source) {
		// True only when the cache service is set, the source is non-empty, and a file exists at
		// the path the service gives for it.
		return cacheService != null && source != null && source.length() > 0
				&& new File(cacheService.getPath(source)).exists();
	}
		
	boolean isNewTrack(String trackUrl) {
		// A null URL never counts as new.
		return trackUrl != null && !trackUrl.equals(lastHtml);
	}

	/**
	 * Selects the index locally, then hands this playlist to the service with autoplay off and
	 * asks it to play that index.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item comes from the list adapter, so the index must be a valid adapter position.
		AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
		if (item != null && audioService != null) {		
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
			startService(intent);
	
			// Clearing trackTitleView makes the next updateSeekBar take the title from the
			// service.
			trackTitleView = null;
			// If the service is not bound yet, the same play intent is reused to bind; otherwise
			// the seek bar is refreshed now.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}			
		}
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}	
	}
	
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String result;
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
	 * The label is looked up lazily, and the text is dropped if the view is missing.
	 */
	final void setCurrentTime(String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)this.findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}
	
	// Asks the playlist manager service to expand the playlist from the track resources and save it:
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio121116_PlaylistManager.class);
		
		// This playlist has only id, source, modes and owner; the tracks travel to the manager as
		// resource ids in the extras.
		Playlist playlist = new PlaylistExpander(this)
			.setId("Audio121116/playlist_578173_608504_121116")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (playlist != null) {
			// Published through the manager's static current playlist before the service starts;
			// the receivers later take the result from getCurrentPlaylist.
			Audio121116_PlaylistManager.setCurrentPlaylist(playlist);	
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121116_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121116_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121116_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121116_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121116_playlist.json");
			// The file name matches the one used by savePlaylist and loadPlaylist.
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			// The spinner stays until the receiver handles EXPANDED or an expansion error.
			showRefreshSpinner();
		} else {
			// If building failed, the list is bound to the existing playlist instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
				.show();
			applyListAdapter(getListView());
		}
	}
		
	// Asks the playlist manager service to save the current playlist to a JSON file:
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.action.SAVE", null, this, Audio121116_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121116_playlist.json");
		// The playlist is handed over through the manager's static field, since the intent carries
		// only the file name.
		Audio121116_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Asks the playlist manager service to load the playlist JSON file:
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.action.LOAD", null, this, Audio121116_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121116_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);	
	}
	
	final boolean isPlayingPlaylist() {
		// Many controls and receiver events act only when this holds, that is, when the service
		// holds the same playlist as the activity.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {			
			// An unset preference defaults to OFF, so the playlist or service fallback is reached
			// only when getSharedPreferences returns null. A stored name must match a RepeatMode
			// constant for valueOf to succeed.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {			
			// Same scheme as getRepeatMode, with SEQUENTIAL as the default.
			shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			} else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	final void setTrackTitle(String title) {
		// statusText records every title, even before the view exists, and the share intent is
		// rebuilt so sharing follows the title.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}		
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(buildShareIntent());
		}
	}
	
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE reports none.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * The text comes from the service's now-playing text, skipped when it is no_track, plus the
	 * item's URI when shown. Failing that it uses the playlist's current item through
	 * describeItem, and failing both it uses listening_to with the app name.
	 */
	private Intent buildShareIntent() {
		String intro = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && (!title.equals(getString(R.string.no_track)))) {
				intro = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (intro.length() > 0) {
					intro = intro + " ";
				}
				intro = intro + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			intro = describeItem(playlist.getCurrentItem());
		}
		
		String txt = intro.length() == 0 ? 
				getString(R.string.listening_to, ActionBarHelper.getAppName(this, selectedIndex)) : intro;
	
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, txt);
		return intent;
	}
	
	private void showRefreshSpinner() {
		// Without the menu item yet, refreshSpinning records the request and onCreateOptionsMenu
		// shows the spinner once the item exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}
	
	/**
	 * Hides the spinner if the item exists and always clears the pending request.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshSpinning = false;
	}
	
	private void savePosition() {
        // Stores the first visible row and its top pixel offset; for example, row 5 scrolled 12 px
        // out of view gives listIndex 5 and listTop -12, which applyListAdapter passes to
        // setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();       
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
            	ed.putInt("listIndex", index);
            	ed.putInt("listTop", top);
            	// Player state and current index are stored too, but only when there is a
            	// playlist.
            	if (playlist != null) {
               	 	ed.putString("playerState", playlist.getPlayerState().name());
               	 	ed.putInt("currentTrack", playlist.getCurrentIndex());            		
            	}
            	ed.commit();
            }
		}
	}
	
	/**
	 * Puts the bar and the current time back to the start; the service receiver calls it on a
	 * stop.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);			        	
		}
		setCurrentTime("0:00");
	}
	
	private void setTotalTime(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}		
	}
	
	void startProgressTimer() {
		// Needs timeCurrentView already found, which setCurrentTime does; without it the timer
		// doesn't start.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
		// The label is made visible again after stopping.
		if (timeCurrentView != null) {
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	// Initialize the PlaylistAdapter (from scratch or by restoring the expanded playlist) and related controls:
	void applyListAdapter(ListView list) {
		if (list != null) {
			if (this.getListAdapter() == null) { // From scratch
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121116);
	            setListAdapter(adapter);
			} else { // From saved playlist
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
            // The position stored by savePosition is reapplied on every call, defaulting to the
            // top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // A pending refresh starts track 0 when the service is stopped or is playing another
            // playlist, and the flag is cleared either way.
            if (refreshPending && playlist != null && audioService != null) {
            	boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
            	if (audioService.isStopped() || (audioService.isPlaying() && !matches)) {
            		playTrack(0);
            	}
            	refreshPending = false;
            }
		}
	}
	
	// Updates the audio service to use the new playlist, if applicable:
	void updateServicePlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			Playlist svcList = audioService.getPlaylist();
			if (svcList != null) {
				
				// The index is carried over only when the service's list does not equal the
				// activity's playlist yet is the same playlist as newList.
				if (!svcList.equals(playlist)) {
					if (!svcList.isSamePlaylist(newList)) {
						// A service holding a different playlist keeps it, and nothing is
						// replaced.
						return;
					}
					
					// Look up index by ID, update:
					int currentIndex = svcList.getCurrentIndex();
					// The stored index is kept only if it still points at the item the service is
					// playing; otherwise that item is looked up in newList, first as an item and
					// then by its URI.
					if (currentIndex == -1 || !AudioItem.isSameItem(svcList.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							currentIndex = newList.indexOf(current);
							if (currentIndex == -1) {
								currentIndex = newList.indexOfUri(current.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// Only an index that newList accepts as valid is applied.
					if (newList.isValidIndex(currentIndex)) {
						newList.setCurrentIndex(currentIndex);
					}							
				}
				
				// Whenever the service has a list, its player state is copied onto newList.
				newList.setPlayerState(audioService.getState());
			}
			
			// Replace the playlist used by the service:
			audioService.setPlaylist(newList);
			// Also reached when the service had no list, so such a service simply takes newList.
			audioService.refresh();
		}
	}
		
	final void updateSeekBar() {
		// The seek bar is looked up anew on every call and is enabled only while the service holds
		// this playlist.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
	        if (audioService != null && isPlayingPlaylist()) {
	        	seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// Max is the duration and progress is the position; for example, position
					// 45000 of duration 180000 puts the thumb a quarter of the way along.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPos = audioService.getPosition();
					// A position of -1 from the service shows 0 progress and 0:00.
					if (currentPos != -1) {
		    			seekBar.setProgress(currentPos);
		    			String timeText = TimeFormatter.format(currentPos);
		    		    setCurrentTime(timeText);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					// The total time shows 0:00 when the duration is -1.
					int duration = audioService.getDuration();
					if (duration != -1) {
						String durationText = TimeFormatter.format(duration);
						setTotalTime(durationText);
					} else {
						setTotalTime("0:00");
					}
					// While playing, progressUpdater is posted to run a second later.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Otherwise the bar is disabled but keeps its old progress.
				seekBar.setEnabled(false);
			}
		}
	}

}
