/*
 * Shows a playlist of tracks with play, pause, previous, next, shuffle and repeat controls, drives
 * a bound audio service through intents, and mirrors the service's state on screen. On start it
 * binds the service and registers three receivers, which call back into its package-level methods
 * to update buttons, seek bar, title and list; onStop undoes each of these. The playlist is either
 * built straight from resource arrays or, when expandable, loaded or expanded by a separate
 * manager service that hands it back through a shared current playlist and broadcasts. Repeat mode
 * and play order live in shared preferences and are reapplied to every new playlist. List position
 * and the track-info dialog state survive pauses and recreation.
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

/**
 * Acts as the click listener for the transport buttons and the shuffle and repeat boxes, all wired
 * in onCreate and dispatched by view id in onClick.
 */
public class Audio121197 extends SherlockListActivity implements View.OnClickListener {

    private static boolean initialFlag = true;
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper once, and the value is then reused
	 * for theming and for the app name in share text.
	 */
	int themeIndex = -1;
	/**
	 * Null before the service connects and set to null in onDestroy, so nearly every use checks it
	 * first.
	 */
	AudioService audioService;
	/**
	 * Last text passed to setTrackTitle; it is saved as StatusText and compared with the no-track
	 * string by the audio receiver.
	 */
	String statusText;
	private TextView trackTitleView;
	AudioCacheService cacheService;
	TextView currentTimeView;
	SeekBar seekBar;
	/**
	 * Playlist shown in the list; it can differ from the one the service plays, which is what
	 * isPlayingPlaylist checks.
	 */
	Playlist playlist;
	private Audio121197$AudioServiceReceiver audioServiceReceiver;
	private Audio121197$SetRingtoneReceiver ringtoneReceiver;
	private Audio121197$PlaylistManagerReceiver playlistReceiver;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView totalTimeView;
    private StreamType defaultPlayerType = StreamType.STREAM;
	/**
	 * Compared by hasNewHtml before a live stream's info is fetched, and saved and restored under
	 * the key LastBad7Html.
	 */
	volatile String lastMetadataHtml;
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean configChanging;
	PlaylistLoader playlistLoader;
	boolean blinkVisible;
	/**
	 * True when the track arrays need the playlist manager to expand them. It chooses between a
	 * manager load and a direct build in onCreate, and it gates the save in onStop and the reload
	 * in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next populateList with a bound service may start track 0; onCreate clears it.
	 */
	boolean needsPlaylistRefresh;
	
	private static HomeUpHelper themeFactory = new HomeUpHelper();
	
    /** Name used as a key and prefix for the playlist URI */
    private static final String PLAYLIST_NAME = "Audio121197/playlist_578173_608504_121197";

    /**
     * Preferences file for repeat mode and play order, kept apart from getPreferences, which holds
     * list scroll position and player state.
     */
    private static final String PREFS_NAME = "com.CYNEREN.OUMKALTHOUM.AudioActivity";

    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_DISPLAY_YOUR_IP = 0;
    private static final int DIALOG_TRACK_METADATA = 2;
    private static final int DIALOG_GETTING_METADATA = 3;

    /**
     * Used as context menu group ids, so onContextItemSelected learns the action from the group
     * and the list position from the item id.
     */
    private static final int MENU_SET_AS_RINGTONE = 1;
    private static final int MENU_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int MENU_SET_AS_ALARM = 3;
    private static final int MENU_SHARE_THIS = 4;
    private static final int MENU_TRACKINFO = 6;
    private static final int MENU_CACHE_THIS_IN_QUEUE = 11;
    private static final int MENU_CACHE_THIS = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY_THIS = 14;
    private static final int MENU_PLAY_THIS_IN_QUEUE = 15;
    private static final int MENU_PAUSE_THIS_SONG = 16;
    private static final int MENU_STOP_THIS_SONG = 17;
    private static final int MENU_RESTART_THIS_SONG = 18;
    private static final int MENU_DELETE_FROM_CACHE = 19;
    
	/**
	 * Refresh action item; null until the menu is built, or when the refresh action is not needed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before refreshMenuItem existed; onCreateOptionsMenu shows the
	 * spinner once the item is found.
	 */
	private boolean refreshActionSpinnerPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set true for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private ImageView backgroundImage;

	private CacheSyncTask3 playlistLoadTask;
	
	private View trackInfoView;
	/**
	 * Saved across recreation. When set, onCreate asks for a playlist load with zero maximum age,
	 * and onPrepareDialog fills the track info view.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Track info text restored in onCreate and shown by onPrepareDialog; an empty field hides its
	 * heading, line and text views.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Item whose info is being fetched. It is kept across recreation, and a non-null value on
	 * restore forces a zero-age playlist load.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * Running info task, cancelled in onDestroy and cleared by postTrackInfo or by a failed asset
	 * open.
	 */
	TrackInfoTask3 metadataTask;
	
	int trackInfoScrollY;
	/**
	 * Set when bindService is called, so onStop unbinds even while isServiceBound is still false.
	 */
	private boolean serviceBindingRequested = false;
    private final Handler handler = new Handler();
    /**
     * Switches that decide which context menu entries and actions are offered; all start true.
     */
    private boolean useRingtone = true;
    private boolean useNotificationSound = true;
    private boolean useAlarm = true;
    private boolean includeShare = true;
    private boolean includeShareMenuItem = true;
    // The action bar's share provider, kept so its intent follows the track title
    private ShareActionProvider shareProvider;
    boolean cacheServiceBound = false;
    /**
     * List view state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
     * onResume.
     */
    private Parcelable listViewState;
    private Toast toast = null;

    /**
     * Started while the service is paused and stopped in the other handled states by the audio
     * service receiver.
     */
    ProgressTimer positionTicker = new ProgressTimer(new BlinkRunnable3(this));
    /**
     * Added to list positions to get playlist indices in the click and context menu handlers. It
     * is not changed in this class, so it stays 0.
     */
    private int playlistOffset;

	/**
	 * Rotation read from the default display at the end of onCreate.
	 */
	private int screenRotation = -1;

	boolean isServiceBound = false;
	/**
	 * Both connection objects receive this activity; the audio connection is used for every bind
	 * and for the unbind in onStop.
	 */
	private ServiceConnection audioConnection = new PlayerConnection(this);
	private ServiceConnection audioCacheConnection = new CacheConnection(
			this);

	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable seekBarUpdater = new ProgressRunnable(this);

	
    /**
     * Inflates the list menu and then the default menu, wiring the share provider and the refresh
     * item. Both depend on flags that are fixed before the menu is first built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (includeShareMenuItem) {
        	MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                shareProvider = shareActionProvider;
                if (shareActionProvider != null) {
                    shareActionProvider
                            .setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
    	} else {
    		menu.removeItem(R.id.share);
    	}
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now.
            if (refreshActionSpinnerPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the stored play order and
     * repeat mode. Any order other than SEQUENTIAL checks shuffle on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Update the shuffle mode menu item.
        MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenu != null) {
        	SubMenu subMenu = shuffleModeMenu.getSubMenu();
        	if (subMenu != null) {
        		int toCheck = (getPlaylistMode() == PlayOrder.SEQUENTIAL) ? 
        				R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        		MenuItem toCheckMenuItem = subMenu.findItem(toCheck);
        		if (toCheckMenuItem != null) {
        			toCheckMenuItem.setChecked(true);
        		}
        	}
        }

        // Update the repeat mode menu item.
        MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenu != null) {
        	SubMenu subMenu = repeatModeMenu.getSubMenu();
        	if (subMenu != null) {
        		RepeatMode repeatMode = getRepeatMode();
        		int toCheck;
     	        switch (repeatMode) {
     	        case OFF:
     	            toCheck = R.id.repeat_mode_off; break;
     	        case ONE_TRACK:
     	            toCheck = R.id.repeat_mode_single; break;
     	        case ALL_TRACKS:
     	            toCheck = R.id.repeat_mode_all; break;
     	        default:
     	            toCheck = R.id.repeat_mode_off; break;
     	        }
        		MenuItem toCheckMenuItem = subMenu.findItem(toCheck);
        		if (toCheckMenuItem != null) {
        			toCheckMenuItem.setChecked(true);
        		}
        	}
        }

        return super.onPrepareOptionsMenu(menu);
    }

       /**
        * Builds the text inside the "listening to" string: the title, then artist, album and year
        * in parentheses joined by commas, then the URI. For title "Song", artist "A", no album,
        * year "1970" and URI "u" the inner text is "Song (A, 1970) u". Without a title only the
        * URI is used, and a null item gives empty inner text. Empty inner text gives "".
        */
       private String describeItem(AudioItem item) {
		String result = "";
		if (item != null) {
			result = item.getTitle();
			// A titled item gets its details, and its URI too if it shows one; an untitled item
			// falls back to its URI alone.
			if (result!= null && result.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if (haveArtist || haveAlbum || haveYear) {
					result += " (";
					if (haveArtist) {
						result += artist;
						if (haveAlbum) {
							result += ", " + album; 
						}
						if (haveYear) {
							result += ", " + year; 
						}
					} else if (haveAlbum) {
						result += album; 
						if (haveYear) {
							result += ", " + year; 
						}
					} else if (haveYear) {
						result += year; 
					}
					result += ")";
				}
				if (item.showsUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					result = item.getUri();
				} else {
					result = "";
				}
			}
		}
		// The inner text is wrapped in the listening_to format string. An empty result stays empty
		// so callers can choose their own fallback.
		return result.length() > 0 ? getString(R.string.listening_to, result) : "";
	}

	/**
	 * Checks in turn for mounted external storage, a playlist, a valid item, a non-live stream
	 * and, for ringtones only, isPhoneIdle, showing a toast for the first check that fails. If all
	 * pass, SetRingtoneService gets the item, the folder and the type.
	 */
	private void setAsRingtone(int selectedTrack, int type) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(selectedTrack)) ? playlist.getItem(selectedTrack) : null;
				if (item != null) {
					if (item.getStreamType().isLive()) {
						Toast.makeText(this,	getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if ((!isPhoneIdle()) && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);			
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Asks the playlist manager to load the saved playlist file, passing the maximum age. The
     * receiver registered in onStart handles the loaded and not-loaded replies.
     */
    private void requestPlaylistLoad(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.action.LOAD", null, this, Audio121197_PlaylistManager.class);
	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121197_playlist.json");
	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
	    startService(intent);
	}
    
    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then scrolls to the
     * position stored by saveListPosition. A null view does nothing.
     */
    void populateList(ListView view) {
    	if (view != null) {
	        if (getListAdapter() == null) {
	        	PlaylistAdapter adapter = new PlaylistAdapter(this,
	                    playlist, R.layout.audio_list_row_audio121197);
	        	setListAdapter(adapter);
	        } else {
	        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	        	if (adapter != null) {
	        		adapter.setPlaylist(playlist);
	        	}
	        }
	
	        SharedPreferences state = getPreferences(MODE_PRIVATE);
	        if (state != null) {
		        // Defaults of 0 and 0 scroll to the top when no position was saved.
		        int listIndex = state.getInt("listIndex", 0);
		        int listTop = state.getInt("listTop", 0);
		        ListView listView = getListView();
		        listView.setSelectionFromTop(listIndex, listTop);
	        }
	        
	        if (needsPlaylistRefresh && playlist != null && audioService != null) {
	        	boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
	        	// A preparing service, or one paused on a different list, is moved to track 0 of
	        	// this list.
	        	if (audioService.isPreparing() || (audioService.isPaused() && !sameList)) {
	        		playTrackAt(0);
	        	}
	        	needsPlaylistRefresh = false;
	        }
		}
        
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
	 * Dispatches by view id. Play hands this playlist to the service before sending the play
	 * action for the list's current index, or 0 without a list. Previous and next go to the
	 * service only when it plays this list; otherwise they move the list's own index and redraw.
	 * The shuffle box toggles, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to
	 * OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {	
					audioService.setPlaylist(playlist);
					audioService.refresh();
				    Intent intent = new Intent(audioService.getPlayAction(), null,
				    		this, audioService.getClass());
				    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", 
				    		(playlist != null) ? playlist.getCurrentIndex() : 0);
				    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				    startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
				    Intent intent = new Intent(audioService.getPauseAction(), null,
				    		this, audioService.getClass());
				    startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
				    Intent intent = new Intent(audioService.getStopAction(), null,
				    		this, audioService.getClass());
				    startService(intent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
				    Intent intent = new Intent(audioService.getPrevAction(), null,
				    		this, audioService.getClass());
				    startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
				    Intent intent = new Intent(audioService.getNextAction(), null,
				    		this, audioService.getClass());
				    startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				switch (getRepeatMode()) {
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
	 * Turns the item id back into a playlist index by adding playlistOffset, and picks the action
	 * from the group id. For example, position 4 with offset 0 in group MENU_SHARE_THIS shares
	 * track 4. Items left unhandled fall through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		/*
		 * If the context menu was invoked on a group, 
		 * the item id will be -1. 
		 */
		boolean result = false;
		int index = item.getItemId();
		if (index != -1) {
			index += playlistOffset;
			int groupId = item.getGroupId();
	   		switch (groupId) {
    		case MENU_SET_AS_RINGTONE: result = true; if (useRingtone) setAsRingtone(index, RingtoneManager.TYPE_RINGTONE); break;
    		case MENU_SET_AS_NOTIFICATION_SOUND: result = true; if (useNotificationSound) setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION); break;
    		case MENU_SET_AS_ALARM: result = true; if (useAlarm) setAsRingtone(index, RingtoneManager.TYPE_ALARM); break;
    		case MENU_PLAY_THIS: result = true; playTrackAt(index); break;
    		case MENU_PLAY_THIS_IN_QUEUE: result = true; playTrackAt(index); break;
    		case MENU_PAUSE_THIS_SONG: result = true; if (audioService != null) {
	    			if (playlist != null) {
	    				// Pause, stop and restart act on the player only when the service plays
	    				// this list and the chosen row is its current track.
	    				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	    				if (samePlaylist) {
			    			audioService.refresh();
			    			audioService.setAutoPlay(false);
		    			    Intent intent = new Intent(audioService.getPauseAction(), null,
		    			    		this, audioService.getClass());
		    			    startService(intent);
	    				}
	    			}
    			}; break;
    		case MENU_STOP_THIS_SONG: result = true; if (audioService != null) {
	    			if (playlist != null) {
	    				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	    				if (samePlaylist) {
			    			audioService.refresh();
			    			audioService.setAutoPlay(false);
			    			Intent intent = new Intent(audioService.getStopAction(), null,
		    			    		this, audioService.getClass());
		    			    startService(intent);
	    				}
	    			}
    			}; break;
    		case MENU_RESTART_THIS_SONG: result = true; if (audioService != null) {
	    			if (playlist != null) {
	    				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	    				// needsUpdate is true when the player was rewound or the cache length was
	    				// set, and only then are the rows redrawn.
	    				boolean needsUpdate;
	    				if (samePlaylist) {
			    				audioService.refresh();
			    				audioService.setAutoPlay(false);
				    			audioService.seekTo(0);
				        	if (cacheService != null) {
				        		cacheService.setLength(playlist.getItemUri(index), 0);
				        	}
				        	needsUpdate = true;
	    				} else if (cacheService != null) {
	    					cacheService.setLength(playlist.getItemUri(index), 0);
	    					needsUpdate = true;
	    				} else {
	    					needsUpdate = false;
	    				}
			        	if (needsUpdate) {
			    			BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
			        	}
	    			}
    			}; break;
    		case MENU_CACHE_THIS_IN_QUEUE: result = true; if (playlist != null) {
				AudioItem item1 = playlist.getItem(index);
				// Live streams and items that cannot be cached are skipped. With a bound cache
				// service the download starts directly; otherwise a DOWNLOAD intent starts the
				// service with the same URI and autoplay flag.
				if (item1 != null && item1.isCacheable() && (!item1.getStreamType().isLive())) {
					if (cacheService != null) {
						cacheService.startDownload(item1.getUri(), false, true);
					} else {
						Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item1.getUri());
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
						startService(intent);		
					}
				}
			}; break;
    		case MENU_CACHE_THIS: result = true; if (playlist != null) {
				AudioItem item1 = playlist.getItem(index);
				if (item1 != null && item1.isCacheable() && (!item1.getStreamType().isLive())) {
					if (cacheService != null) {
						cacheService.startDownload(item1.getUri(), false, false);
					} else {
						Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item1.getUri());
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
						startService(intent);		
					}
				}
			}; break;
    		case MENU_CANCEL_DOWNLOAD: result = true; if (playlist != null) {
    			if (cacheService != null) {
    				AudioItem audioItem = playlist.getItem(index);
    				if (audioItem != null) {
	    				cacheService.cancelDownload(audioItem.getUri());
	    			}
    			}
    		}; break;
    		case MENU_DELETE_FROM_CACHE: result = true; if (playlist != null) {
				AudioItem item2 = playlist.getItem(index);
				if (item2 != null) {
					if (cacheService != null) {
						cacheService.deleteItem(item2.getUri());
					} else {
						Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item2.getUri());
						startService(intent);		
					}
				}
			}; break;
    		case MENU_SHARE_THIS: 
    			result = true;
    			if (includeShare) {
		    		Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text = describeItem(audioItem);
							// An item with no usable title or URI falls back to the app name.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, 
										ActionBarHelper.getAppName(this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
				    		intent.setType("text/plain");
				    		intent.putExtra(Intent.EXTRA_TEXT, text);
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
	        case MENU_TRACKINFO:
	    		result = true;
	    		if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(index);
	        		if (audioItem != null) {
	        			audioItem.getStreamType().isLive();
	        			// onPrepareDialog reads this field to start the info task when the
	        			// progress dialog appears.
	        			gettingTrackInfo = audioItem;
	        			showDialog(DIALOG_GETTING_METADATA);
	        		}
	    		}
	    		break;
	   		}
		}
		if (!result) {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Inflates the controls and wires listeners and theme. It then either asks the playlist
	 * manager for the playlist or builds it straight from resource arrays; if the manager is
	 * already loading, its broadcasts supply the list later. Saved state restores the track info
	 * fields, title and spinner flags first, since the load age and the menu depend on them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated layout keeps its own root id.
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view != null) {
				TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A bad colour string would throw IllegalArgumentException; it is caught,
						// and the layout's colour is kept.
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				viewStub.setVisibility(View.GONE);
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
        	button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
        	button.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
	    if (shuffleBox != null) {
	    	shuffleBox.setOnClickListener(this);
	    }
	    View repeatBox = findViewById(R.id.indicator_repeat_box);
	    if (repeatBox != null) {
	    	repeatBox.setOnClickListener(this);
	    } 
        if (themeIndex == -1) {
        	themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar,false,themeFactory.shouldUseHomeAsUp(this, "list"));
	        ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121197_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
       		// ARGB colour: alpha 0x7f, just under half opacity, over grey 0x333333.
       		frosting.setBackgroundColor(0x7f333333);
		}

		boolean needTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress at save time must be redone, which needTrackInfo signals below.
			if (gettingTrackInfo != null) needTrackInfo = true;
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
			refreshActionSpinnerPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsPlaylistRefresh = false;
		if (!Audio121197_PlaylistManager.isLoading(this)) {  
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121197_track_types, R.array.Audio121197_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMilliSecs;
				// Track info needs current data, so the maximum age is 0; otherwise it is 86400000
				// ms, that is 24 × 60 × 60 × 1000, or one day.
				if (showingTrackInfo || needTrackInfo) {
					maxAgeMilliSecs = 0;
				} else {
					maxAgeMilliSecs = 86400000L;
				}
				requestPlaylistLoad(maxAgeMilliSecs);
			} else {
				// Non-expandable arrays are built into the playlist at once with the stored order
				// and repeat mode, and listed without any broadcast.
				playlist = new PlaylistExpander(this)
				.setId(PLAYLIST_NAME)
				.fromResources(this, R.array.Audio121197_track_files, R.array.Audio121197_track_titles, R.array.Audio121197_track_descriptions, R.array.Audio121197_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				populateList(listView);
			}
		} else {
			// On a fresh start while the manager is loading, the flags are computed here; on
			// recreation they came from the saved state.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio121197_track_types, R.array.Audio121197_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio121197_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		/*
		 *  Enables use of MUSIC stream type visible via volume controls
		 */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);
		
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay(); 
		if (display != null) {
			screenRotation = display.getRotation();
		}
	}
	
	/**
	 * Builds the row menu only for a valid playlist index. Every item's id is the row position and
	 * its group is the action, which onContextItemSelected decodes. A null item still gets a
	 * header but no track info entry.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(index)) {

			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
		   		menu.add(MENU_TRACKINFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
		
			// The ringtone entry appears only when isPhoneIdle is true.
			if (useRingtone && isPhoneIdle()) {
				menu.add(MENU_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (useNotificationSound) {
				menu.add(MENU_SET_AS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (useAlarm) {
				menu.add(MENU_SET_AS_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
	        if (includeShare) {
        		menu.add(MENU_SHARE_THIS, info.position, 0, R.string.audio_context_menu_share);
	        }
		}
	}

	
	/**
	 * Creates the progress dialog shown while info is fetched, the track info dialog whose view is
	 * kept in trackInfoView for onPrepareDialog, and the about dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_GETTING_METADATA: 
			ProgressDialog progressDialog = new ProgressDialog(this);
			result = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener3(this));
			break;
		case DIALOG_TRACK_METADATA:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
	    	.setView(trackInfoView)
	    	.setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
	    	.setOnCancelListener(new DialogCancelListener2(this))
			.create();
			result = trackInfoDialog;
			break;
		case DIALOG_DISPLAY_YOUR_IP:
			result = DialogFactory.createAboutDialog(this);
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}
	
	/**
	 * Cancels any info task and clears the service, the pending item and the background drawables.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		
        AudioService service = audioService;
        if (metadataTask != null) {
       		metadataTask.cancel(true);
       		metadataTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * A tap plays the row's track; with playlistOffset 0, the index is the position itself.
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position,
			long id) {
		int index = position + playlistOffset;
		if (index >= 0) playTrackAt(index);
		
		super.onListItemClick(lv, v, position, id);
	}

	/**
	 * Handled items return true. Shuffle items, and repeat items without a playlist, return false
	 * so that ActionBarHelper and then the superclass can still handle them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
			    Intent intent = new Intent(audioService.getStopAction(), null,
			    		this, audioService.getClass());
			    startService(intent);
			}
			break;
		case R.id.refresh:
			// The scroll position is stored before expanding so that populateList can return to
			// it.
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
			break;
		// Shows the no-current-track toast whether or not a playlist exists.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,	Toast.LENGTH_LONG).show();
			break;
		default:
			result = false;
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

	/**
	 * Saves list position and player state on every pause and clears configChanging.
	 */
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();

		saveListPosition();

		configChanging = false;
		
	}
	
	/**
	 * Refreshes a dialog's contents each time it is shown. For track info it fills the title,
	 * falling back to a no-title string, and shows or hides each optional section together with
	 * its heading and line. For the progress dialog it starts the matching info task, or posts an
	 * error runnable when no item is pending.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_METADATA:
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE); 
					if (line != null) line.setVisibility(View.VISIBLE); 
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE); 
					} 
				} else {
					if (heading != null) heading.setVisibility(View.GONE); 
					if (line != null) line.setVisibility(View.GONE); 
					if (text != null) {
						text.setVisibility(View.GONE); 
					} 
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE); 
					if (line != null) line.setVisibility(View.VISIBLE); 
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE); 
					} 
				} else {
					if (heading != null) heading.setVisibility(View.GONE); 
					if (line != null) line.setVisibility(View.GONE); 
					if (text != null) {
						text.setVisibility(View.GONE); 
					} 
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE); 
					if (line != null) line.setVisibility(View.VISIBLE); 
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE); 
					} 
				} else {
					if (heading != null) heading.setVisibility(View.GONE); 
					if (line != null) line.setVisibility(View.GONE); 
					if (text != null) {
						text.setVisibility(View.GONE); 
					} 
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE); 
					if (line != null) line.setVisibility(View.VISIBLE); 
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE); 
					} 
				} else {
					if (heading != null) heading.setVisibility(View.GONE); 
					if (line != null) line.setVisibility(View.GONE); 
					if (text != null) {
						text.setVisibility(View.GONE); 
					} 
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE); 
					if (line != null) line.setVisibility(View.VISIBLE); 
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE); 
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the runnable runs after this method returns, once the new
							// text is in place.
							scrollView.post(new ScrollRunnable2(this, scrollView));
						}
					} 
				} else {
					if (heading != null) heading.setVisibility(View.GONE); 
					if (line != null) line.setVisibility(View.GONE); 
					if (text != null) {
						text.setVisibility(View.GONE); 
					} 
				}
			}			
			break;
		case DIALOG_GETTING_METADATA:
			AudioItem audioItem = gettingTrackInfo;
			if (audioItem != null) {
				StreamType streamType = audioItem.getStreamType();
				// A live stream whose URI equals lastMetadataHtml gets empty metadata without a
				// fetch; otherwise a stream info task runs.
				if (streamType.isLive()) {
					if (!hasNewHtml(audioItem.getUri())) {
						postTrackInfo(audioItem, StreamMetadata.empty());
					} else {
						gettingTrackInfo = audioItem;
						ResolveCallback callback = new ResolveCallback(
								this, audioItem);
		    			StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
		    	        metadataTask = streamInfoTask;
		    	        streamInfoTask.execute(audioItem.getUri());
					}
				} else {
					gettingTrackInfo = audioItem;
					ResolveInfoCallback callback = new ResolveInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
							AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
							metadataTask = assetInfoTask;
							try {
								String uri = audioItem.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// The asset path is the folder, a slash and the URI, or just the
								// URI when the folder is null or empty; folder "a" and URI "b.mp3"
								// give "a/b.mp3".
								String filename = (folder == null || "".equals(folder)) ? uri : folder + "/" + uri;
								assetInfoTask.execute(getAssets().openFd(filename));
							} catch (IOException exc) {
								// If the asset cannot be opened, the task state is cleared and a
								// ShowInfoRunnable for the item is posted instead.
								exc.printStackTrace();
								metadataTask = null;
								gettingTrackInfo = null;
								if (handler != null) {
									handler.post(new ShowInfoRunnable(this, audioItem));
								}
							}
						
					} else {
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
						metadataTask = remoteInfoTask;
	    		        remoteInfoTask.execute(audioItem.getUri());
					}
				}
			} else if (handler != null) {
				handler.post(new TrackInfoErrorRunnable3(this));
			}
			break;
		}
	}

	/**
	 * For expandable playlists, re-expands when the manager reports EXPANDED and reloads with a
	 * one-day maximum age when it reports SAVED; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus status = Audio121197_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	/**
	 * Stashes the list view state for onResume, which applies it once and clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listViewState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listViewState != null) {
			getListView().onRestoreInstanceState(listViewState);
			listViewState = null;
		}
		InterstitialAdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves list state, the pending info item, the track info fields and scroll offset, the
	 * spinner and refresh flags, and the title. The keys must match those read in onCreate and
	 * onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listViewState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listViewState);
		if (gettingTrackInfo != null) {
			state.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		state.putString("LastBad7Html", lastMetadataHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", refreshActionSpinnerPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	/**
	 * Refreshes theme and stream type, binds the audio service once, and registers each receiver
	 * only when its field is null. That way every registration pairs with exactly one unregister
	 * in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        defaultPlayerType = PodcastPreferences.getStreamType(this);

		// serviceBindingRequested stops a second bind while the first is still pending.
		if ((!isServiceBound) && (!serviceBindingRequested)) {
			serviceBindingRequested = true;
		    Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
		    		AudioService.class);
		    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Audio121197$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Audio121197$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new Audio121197$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// The seek bar is looked up and filled on every start, because onStop drops the cached
		// view.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is still loading, cancels the load task,
	 * unbinds, unregisters all three receivers and hides the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio121197_PlaylistManager.isLoading(this)) {
			savePlaylist();
		}
        if (playlistLoadTask != null) {
       		playlistLoadTask.cancel(true);
       		playlistLoadTask = null;
        }
		// Also unbinds when a bind was only requested, because bindService has already been
		// called.
		if (isServiceBound || serviceBindingRequested) {
			unbindService(audioConnection);
	        isServiceBound = false;
	        serviceBindingRequested = false;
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
		/*
		 * Forces the track title and seek bar views to be looked up again. 
		 */
    	trackTitleView = null;
    	seekBar = null;
		hideRefreshSpinner();
		InterstitialAdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * Places a playlist built with this list's id, order and repeat mode, but without the resource
	 * arrays, into the manager's shared slot. It then sends the resource array ids so the manager
	 * can fill and save the list. The playlist receiver picks up the result on PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121197_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
				.setId(PLAYLIST_NAME)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio121197_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121197_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121197_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121197_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121197_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121197_playlist.json");
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
		    showRefreshSpinner();
		} else {
			// If the builder returns null, the current playlist is listed again instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	/**
	 * Places this list in the manager's shared slot before sending SAVE with the playlist file
	 * name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.action.SAVE", null, this, Audio121197_PlaylistManager.class);
	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121197_playlist.json");
	    Audio121197_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
	}
	
	/**
	 * Records the title as statusText, looks up the title view lazily, and rebuilds the share
	 * intent so that sharing follows the title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
	    	trackTitleView = (TextView) findViewById(R.id.track_title);
	    }
	    if (trackTitleView != null) {
	    	trackTitleView.setText(title);
	    }	    	
	    if (shareProvider != null) {
	    	shareProvider.setShareIntent(buildShareIntent());
	    }
	}
	
	/**
	 * Updates the position indicator ("current track time" TextView).  
	 * 
	 * @param 	currentTimeString	Current time text (eg. "5:24")
	 */
	final void setCurrentTime(String currentTimeString) {
		if (currentTimeView == null) {
	    	currentTimeView = (TextView) findViewById(R.id.time_current);
	    }
	    if (currentTimeView != null) {
	    	currentTimeView.setText(currentTimeString);
	    }
	}

	/**
	 * The total time view is looked up on first use and cached.
	 */
	private void setTotalTime(String totalTimeString) {
		if (totalTimeView == null) {
	    	totalTimeView = (TextView) findViewById(R.id.time_total);
	    }
	    if (totalTimeView != null) {
	    	totalTimeView.setText(totalTimeString);
	    }
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException.
	 */
	private final String ringtoneTypeName(int type) {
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
	 * Picks the share text in this order: the service's now-playing text plus the current item's
	 * URI if it is shown, else describeItem of the list's current item, else listening to the app
	 * name. The no-track string is never used as a shared title.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			/* If there is an active track, use that */
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 
					&& !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, 
					ActionBarHelper.getAppName(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Before the menu exists only the pending flag is set, and onCreateOptionsMenu applies it
	 * later.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshActionSpinnerPending = false;
		} else {
			refreshActionSpinnerPending = true;
		}
	}

	/**
	 * Also clears any pending request, so a later menu build shows no spinner.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshActionSpinnerPending = false;
	}
	
	/**
	 * Stores the first visible row and its top offset so setSelectionFromTop can restore the exact
	 * scroll; row 12 scrolled 30 px past the top saves 12 and -30. It also records the list's
	 * player state and current index.
	 */
	private void saveListPosition() {
		int firstVisible = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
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
	 * Reads REPEAT_MODE from preferences, defaulting to OFF; valueOf throws on a stored name that
	 * is not a constant. The playlist and service fallbacks are used only if the preferences
	 * object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (state != null) {
	    	result = RepeatMode.valueOf(state.getString("REPEAT_MODE", RepeatMode.OFF.name())); 
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			}else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Same lookup for play order under PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
		SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (state != null) {
	    	result = PlayOrder.valueOf(state.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name())); 
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			}else {
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Is the playlist shown in the selection list the one the service is playing?
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null 
				&& playlist != null 
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Returns true when there is no telephony manager or the phone type is anything but
	 * PHONE_TYPE_NONE; it does not read the call state.
	 */
	private boolean isPhoneIdle() {
		boolean result;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        result = (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) ?
        		true : false;
        return result;
	}
	
	/**
	 * Looks up the seek bar again on each call, then enables it only when the service plays this
	 * list. With a track, the bar's maximum is the duration, and position and total time are shown
	 * with -1 read as 0:00. While the service is playing, seekBarUpdater is posted for one second
	 * later.
	 */
	final void updateSeekBar() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
   		if (seekBar != null) {
   			if (audioService != null && isPlayingPlaylist()) {  		
   				seekBar.setEnabled(true);

		        if (audioService.hasTrack()) {
		        	seekBar.setMax(audioService.getDuration());
		        	// A title view dropped by onStop or playTrackAt is refilled from the service.
		        	if (trackTitleView == null) {
		        		setTrackTitle(audioService.getNowPlayingText());
		        	}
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
				        seekBar.postDelayed(seekBarUpdater, 1000L);
			        }
		        } else {
		        	seekBar.setProgress(0);
		        }
		        seekBar.setOnSeekBarChangeListener(new SeekBarListener22(this));
		        updatePlayPauseButtons(audioService.isPlaying());
   			} else {
   				seekBar.setEnabled(false);
   			}
    	}
    }
	
	/**
	 * Shows pause instead of play only when playing and the service plays this list; a service
	 * playing another list leaves play visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean needPlay = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (needPlay) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (needPlay) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing until currentTimeView has been found, which setCurrentTime does on its first
	 * call.
	 */
	void startPositionTicker() {
		if (positionTicker != null && currentTimeView != null) {
			positionTicker.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the ticker but leaves the time visible, under the same currentTimeView condition.
	 */
	void stopPositionTicker() {
		if (positionTicker != null && currentTimeView != null) {
			positionTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike updateSeekBar, this reuses a cached seek bar and only zeroes the progress and the
	 * time text.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * The icons follow the stored preferences, not the playlist.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Hands the given playlist to the service, keeping the service's current
	 * track selected when the new list still contains it.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service holds a list other than this activity's, the new list is handed
				// over only if it is the same playlist as the service's; otherwise the service
				// keeps its list.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is kept if its item is the playing item; otherwise
					// the new list is searched by item, then by URI. If index 3 no longer holds
					// the playing item and the new list has it at 5, the new list's index becomes
					// 5; a miss gives -1 and leaves the new list's index alone.
					if (currentIndex == -1 
							|| !AudioItem.isSameItem(
									servicePlaylist.getItem(currentIndex), 
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's player state is copied into the new list whether or not an index
				// was carried over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Fills the track info fields from the item and any stream metadata.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// A stream song title goes two lines below the item title.
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The stream summary has five lines: online or offline according to whether the status
			// is non-zero, current and unique listeners, peak listeners, maximum listeners, and
			// bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so the dialog hides their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * for that URI.
	 */
	boolean isInCache(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * True for a non-null string that differs from lastMetadataHtml; null always gives false.
	 */
	boolean hasNewHtml(String html) {
		return (html != null && !html.equals(lastMetadataHtml));
	}
	
	/**
	 * Applies the order to this list, shuffling it for SHUFFLE, and to the service's list, which
	 * is shuffled only when there is no activity list or the two orders differ. It then updates
	 * the icon, stores PLAYLIST_MODE and shows any message.
	 */
	private void setPlaylistMode(PlayOrder order, String message) {
    	if (playlist != null) {
    		playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}	
    	}
        
        Playlist currentPlaylist = (audioService == null) ? null : audioService.getPlaylist();
    	if (currentPlaylist != null) {
    		currentPlaylist.setPlayOrder(order);
	   		if (order == PlayOrder.SHUFFLE) {
	   			if (playlist == null || (!currentPlaylist.hasSameOrder(playlist))) {
	   				currentPlaylist.shuffle();
				}
			}

    	}

        updateShuffleIcon(order);
        SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
	            editor.putString("PLAYLIST_MODE", order.name());
	            editor.commit();
			}
        }
    	if (message != null && message.length() > 0) {
			showToast(message);
		}
	}	

	/**
	 * Clears the pending task and item before posting the display runnable, so a later request
	 * starts clean.
	 */
	void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
        metadataTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
			handler.post(new ShowLoadedTrackRunnable2(this, audioItem, metadata));
        }
	}
	
    /**
     * One Toast is created lazily and reused, and empty messages are ignored.
     */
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
     * Any order but SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(PlayOrder order) {
    	ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
    	if (shuffleIcon != null) {
	        switch (order) {
	        case SEQUENTIAL:
	        	shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	            break;
	        case SHUFFLE:
	        	shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	            break;
	        default:
	        	shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	            break;
	        }
    	}
    }
    
    /**
     * Picks one icon per repeat mode, using the off icon for anything unmatched.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
    	ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
    	if (repeatIcon != null) {
	        switch (repeatMode) {
	        case OFF:
	        	repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	            break;
	        case ONE_TRACK:
	        	repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	            break;
	        case ALL_TRACKS:
	        	repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	            break;
	        default:
	        	repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	            break;
	        }
    	}
    }
    
    /**
     * Sets the mode on the service and the list, updates the icon, and stores REPEAT_MODE so that
     * getRepeatMode and later playlists pick it up.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
        updateRepeatIcon(repeatMode);
        SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
	            editor.putString("REPEAT_MODE", repeatMode.name());
	            editor.commit();
			}
        }
    	if (message != null && message.length() > 0) {
			showToast(message);
		}
    }
    
	/**
	 * Selects the index in this list, then needs a list adapter to fetch the item. With a service,
	 * it hands over the list, turns autoplay off and sends the play action with the index. The
	 * title view is dropped so it is looked up again. If the service is not bound yet, it is bound
	 * with the same intent; otherwise the seek bar is refreshed.
	 */
	void playTrackAt(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null ) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
		    Intent intent = new Intent(audioService.getPlayAction(), null,
		    		this, audioService.getClass());
		    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", trackIndex);
		    startService(intent);
		    trackTitleView = null;
		    if (!isServiceBound) {
		    	serviceBindingRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
		    } else {
		    	updateSeekBar();
		    }
		}
	}


}
