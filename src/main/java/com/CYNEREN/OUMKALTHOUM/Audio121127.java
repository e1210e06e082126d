/*
 * Shows a fixed set of audio tracks as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives AudioService to play them. onStart binds the service and registers
 * receivers for service, ringtone and playlist manager broadcasts, and onStop undoes all of it;
 * the receivers call back into this activity's package-private fields and methods. The Playlist is
 * either built straight from resource arrays or, when Playlist.isExpandable says so, loaded or
 * expanded by Audio121127_PlaylistManager and delivered through broadcasts. Shuffle and repeat
 * modes live in shared preferences and are copied onto both the local playlist and the service's
 * playlist. Track info is fetched by background tasks that report through postTrackInfo and
 * applyStreamMetadata into fields the info dialog shows.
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

public class Audio121127 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog; onCreateDialog builds id 0 as the about dialog, and
	 * onPrepareDialog fills the two dialogs below.
	 */
	private static final int DIALOG_TAG_TRACK_INFO = 2;
	private static final int DIALOG_TAG_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu group ids, which onContextItemSelected switches on. The item id of every
	 * entry holds the list position, not a command.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;

	/**
	 * Bundle keys that onSaveInstanceState writes and onCreate reads back, so the track info
	 * dialog, the title and the refresh progress survive recreation.
	 */
	private static final String STATE_KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_KEY_LAST_BAD_7_HTML = "LastBad7Html";
	private static final String STATE_KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_KEY_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String STATE_KEY_STATUS_TEXT = "StatusText";
	private static final String STATE_KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String STATE_KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Static, so one helper serves every instance; onCreate asks it whether home acts as up for
	 * the "list" screen.
	 */
	private static HomeUpHelper sActionBarHelper = new HomeUpHelper();
	/**
	 * Set by onCreateOptionsMenu only when needRefreshAction holds, and null otherwise; while it
	 * is null, showProgressIndicator defers its request.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when progress was requested before the refresh item existed; onCreateOptionsMenu then
	 * shows it, and the flag is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfiguration;
    /**
     * True when the tracks go through Audio121127_PlaylistManager rather than being built directly
     * from resources; onRestart uses it to decide on reloading and onStop to decide on saving.
     */
    private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps its refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * When true, the next refreshListAdapter call with a bound service may start track 0 and then
	 * clears the flag; onCreate resets it to false.
	 */
	boolean playlistSyncPending;
	/**
	 * List scroll state restored in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private Audio121127$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio121127$AudioServiceReceiver audioServiceReceiver;
	private Audio121127$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * These flags gate the context menu entries and their handlers; onCreateContextMenu adds an
	 * entry only when its flag is set.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Replaced in onStart from PodcastPreferences.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * The single toast that showToast reuses.
	 */
	private Toast toast = null;
    /**
     * The bound service, or null before the connection supplies it and after onDestroy.
     */
    AudioService audioService;
	boolean serviceReady;
	/**
	 * Together with bindingInProgress, decides whether onStart binds and whether onStop unbinds;
	 * onStop clears both on unbind.
	 */
	boolean serviceConnected = false;
	private boolean bindingInProgress = false;
    PlaylistLoader playlistLoadTask;
	TextView currentTimeView;
	/**
	 * Looked up again by each updateControls call and cleared in onStop; the receivers null-check
	 * it.
	 */
	SeekBar seekBar;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Added to a list row position to get the playlist index in the click and context menu
	 * handlers.
	 */
	private int listOffset;
    /**
     * Stays -1 until onCreate reads the theme from ActionBarHelper.
     */
    int themeIndex = -1;
    /**
     * Cancelled and dropped in onStop.
     */
    private MetadataLoadTask metadataTask;
	private boolean shareMenuVisible = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;

    // saved state
    boolean showingTrackInfo;
    private static boolean sAllowDefaultSetting = true;
    /**
     * A stream URI equal to this value is not fetched again for track info;
     * isDifferentFromLastHtml compares against it, and it is kept across recreation.
     */
    volatile String lastBad7Html;
    /**
     * The item whose info is being fetched; it is saved in the state bundle, and a restored
     * non-null value marks a fetch as pending in onCreate.
     */
    AudioItem trackInfoItem;

	/**
	 * The running info task; onDestroy cancels it and postTrackInfo clears it.
	 */
	TrackInfoTask3 trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog, saved only while the dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * The last text given to setTrackTitleText, saved so onCreate can put the title back.
	 */
	String statusText;

    Playlist playlist;
	
    /**
     * Posts result runnables to the thread that created the activity.
     */
    private final Handler handler = new Handler();	
    
    // Blink phase of the time view, flipped by SecondIndicatorBlinkTask
    boolean blinkVisible;
    /**
     * Timer whose task flips blinkVisible; startTimeBlinking and stopTimeBlinking drive it.
     */
    ProgressTimer progressController =  new ProgressTimer(new SecondIndicatorBlinkTask(this));
    /**
     * Display rotation read at the end of onCreate, or -1 if no display was found.
     */
    private int displayRotation = -1;
    
    /**
     * The bound cache service; when it is null, download and delete requests go out as intents
     * instead.
     */
    AudioCacheService cacheService;
    
    /**
     * updateControls posts this on the seek bar, one second after each call made while playing.
     */
    Runnable seekUpdater = new SecondProgressUpdater(this);
    
	private ServiceConnection cacheConnection = new SecondCacheServiceConnection(this);

    private ServiceConnection audioConnection = new SecondPlaybackServiceConnection(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The ad manager sees the back press before the default handling runs.
	 */
	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The buttons and indicator boxes share this listener; the view id picks the action, and a
	 * null view is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			
			if (id == R.id.play) {
				// Play hands the local playlist to the service before sending the start intent, so
				// the track index refers to this list; with no playlist, index 0 is sent.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

	                Intent intent = new Intent(audioService.getPlayAction(), null, this, 
	                		audioService.getClass());
	        		intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", 
	        				playlist != null ? playlist.getCurrentIndex() : 0);
	                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
	                startService(intent);
				}
				
			} else if (id == R.id.pause) {
				// Pause and stop do nothing until the service is bound.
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
                // When the service plays this playlist, previous goes to the service; otherwise
                // only the local selection moves and the list is redrawn.
                if (isPlayingPlaylist()) {
	                startService(new Intent(audioService.getPrevAction(), null, this, 
	                		audioService.getClass()));

				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					
				} else {
					Toast toast = Toast.makeText(this, 
							R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
				
			} else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
	                startService(new Intent(audioService.getNextAction(), null, this, 
	                		audioService.getClass()));

				} else if (playlist != null) {
					// Without the service playing this list, advancing with MANUAL moves only the
					// local selection.
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					
				} else {
					Toast toast = Toast.makeText(this, 
							R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
				
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders; the toast text says which order is now set.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				
				// Each tap steps from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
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
     * True only when the service is bound, a playlist exists, and it is the same playlist the
     * service holds; the receivers use this to ignore playback of other lists.
     */
    final boolean isPlayingPlaylist() {
    	boolean bResult = false;
    	
        if ((audioService != null)
    			&& (playlist != null)
    			&& (playlist.isSamePlaylist(audioService.getPlaylist()))) {
    		bResult = true;
    	}
        
        return bResult;
    }

	/**
	 * Item ids carry the row position that onCreateContextMenu stored, and listOffset turns it
	 * into a playlist index. Example: row 3 with listOffset 2 selects track 5. An id of -1 goes to
	 * the default handler.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean bResult = false;
	    
	    int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			
		    // Groups 11 to 19 must also carry the list position in their item id.
		    switch (item.getGroupId()) {
		    // The ringtone, notification and alarm entries share setTrackAsSound and differ only
		    // in the RingtoneManager type; when its flag is off, an entry does nothing but still
		    // counts as handled.
		    case MENU_GROUP_RINGTONE:
		    	if (ringtoneEnabled) {
			        setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
		    	}
		        break;
		    case MENU_GROUP_NOTIFICATION_SOUND:
		    	if (notificationSoundEnabled) {
			        setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
		    	}
		        break;
		    case MENU_GROUP_ALARM_SOUND:
		    	if (alarmSoundEnabled) {
			        setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
		    	}
		        break;
		    // Share builds a plain-text send intent from the item's display text; a missing
		    // playlist or item gives a toast and no intent.
		    case MENU_GROUP_SHARE:
		    	if (shareEnabled) {
			        Intent shareIntent = null;
			        
			        if (playlist != null) {
			        	AudioItem audioItem = playlist.getItem(index);
			            if (audioItem != null) {
							String description = trackDisplayText(audioItem);
							// An empty track text falls back to a listening_to message built from
							// ActionBarHelper.getAppName and the theme index.
							if (description.length() == 0) {
								description = getString(R.string.listening_to, 
										ActionBarHelper.getAppName(this, themeIndex));
							}
	
				            shareIntent = new Intent(Intent.ACTION_SEND);
				            shareIntent.setType("text/plain");
				            shareIntent.putExtra(Intent.EXTRA_TEXT, description);
			            } else {
				            Toast toast = Toast.makeText(this, 
				            		R.string.error_could_not_get_selected_item, 
				            		Toast.LENGTH_LONG);
				            toast.show();
			            }
			            
			        } else {
			            Toast toast = Toast.makeText(this, 
			            		R.string.error_no_playlist, 
			            		Toast.LENGTH_LONG);
			            toast.show();
			        }
			
			        if (shareIntent != null) {
				        startActivity(shareIntent);
			        }
		    	}			
			    
		        break;
		    case MENU_GROUP_TRACK_INFO:
		    	if (playlist != null) {
		    		AudioItem audioItem = playlist.getItem(index);
		    		if (audioItem != null) {
		    			audioItem.getStreamType().isLive();
		            
		    			// Remembered before showDialog, because onPrepareDialog starts the fetch
		    			// for this item.
		    			trackInfoItem = audioItem;
		    			showDialog(DIALOG_TAG_GETTING_TRACK_INFO);
		    		}
		    	}
			    
		        break;
		    // Cases 11 and 12 download only cacheable, non-live items, either through the bound
		    // cache service or by starting AudioCacheService with the URI; the two cases differ
		    // only in the autoplay flag.
		    case 11: // play/download
		    	if (playlist != null) {
		    		AudioItem audioItem = playlist.getItem(index);
		    		if ((audioItem != null) 
		    				&& audioItem.isCacheable()
		    				&& !audioItem.getStreamType().isLive()) {
		    			if (cacheService != null) {
		    				cacheService.startDownload(audioItem.getUri(), false, true);
		    				
		                } else {
		    				Intent intent = new Intent(
		    						"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", 
		    						null, getApplicationContext(), 
		    						AudioCacheService.class);
		    				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", 
		    						audioItem.getUri());
		    				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
		    				startService(intent);
		                }
		    		}
		    	}
			    
		        break;
		    case 12: // download
		    	if (playlist != null) {
		    		AudioItem audioItem = playlist.getItem(index);
		    		if ((audioItem != null)
		    				&& audioItem.isCacheable()
		    				&& !audioItem.getStreamType().isLive()) {
		    			if (cacheService != null) {
		    				cacheService.startDownload(audioItem.getUri(), false, false);
		    				
		                } else {
		    				Intent intent = new Intent(
		    						"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, 
		    						getApplicationContext(), 
		    						AudioCacheService.class);
		    				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", 
		    						audioItem.getUri());
		    				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
		    				startService(intent);
		                }
		    		}
		    	}
		    	
		        break;
		    case 13:
		    	// Cancelling needs the bound cache service; without it the selection is ignored.
		    	if ((playlist != null) && (cacheService != null)) {
		    		AudioItem audioItem = playlist.getItem(index);
		    		if (audioItem != null) {
		    			cacheService.cancelDownload(audioItem.getUri());
		    		}
		    	}
			    
		        break;
		    case 14: // play now
		    	// Cases 14 and 15 both play the selected track.
		    	playTrackAt(index);
		    	
		        break;
		    case 15:
		    	playTrackAt(index);
		    	
			    break;
		    case 16: // pause
                // Acts only when the service plays this playlist and playlist.isCurrentIndex accepts the
                // selected index.
                if ((audioService != null) 
                		&& (playlist != null) 
                		&& playlist.isSamePlaylist(audioService.getPlaylist()) 
                		&& playlist.isCurrentIndex(index)) {
                	audioService.refresh();
                	audioService.setAutoPlay(false);
	                startService(new Intent(audioService.getPauseAction(), 
	                		null, this, audioService.getClass()));
                }
			    
		        break;
		    case 17: // stop
                if ((audioService != null) 
                		&& (playlist != null) 
                		&& playlist.isSamePlaylist(audioService.getPlaylist()) 
                		&& playlist.isCurrentIndex(index)) {
                	audioService.refresh();
                	audioService.setAutoPlay(false);
	                startService(new Intent(audioService.getStopAction(), 
	                		null, this, audioService.getClass()));
                }
			    
		        break;
		    // Rewinds the service only for this playlist's current track, and sets the cached
		    // length for the item's URI to zero when the cache service is bound; the list is
		    // redrawn if either step ran.
		    case 18:
                if ((audioService != null) 
                		&& (playlist != null)) {
                	boolean stopped = false;

                	if (playlist.isSamePlaylist(audioService.getPlaylist()) 
                			&& playlist.isCurrentIndex(index)) {
                		audioService.refresh();
                    	audioService.setAutoPlay(false);
                    	audioService.seekTo(0);
                    	stopped = true;
                	} 
                	
                	if (cacheService != null) {
                		cacheService.setLength(playlist
                				.getItemUri(index), 0);
            	        stopped = true;
            		}

                	if (stopped) {
            	        BaseAdapter adapter = (BaseAdapter)getListAdapter();
            	        if (adapter != null) {
            	            adapter.notifyDataSetChanged();
            	        }
                	}
                }
			    
		        break;
		    case 19: // delete
		    	// Delete goes to the bound cache service or, without one, as a DELETE intent to
		    	// AudioCacheService.
		    	if (playlist != null) {
		    		AudioItem audioItem = playlist.getItem(index);
		            if (audioItem != null) {
		            	if (cacheService != null) {
		            		cacheService.deleteItem(audioItem.getUri());
		            		
		                } else {
		                    Intent intent = new Intent(
		                    		"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", 
		                    		null, getApplicationContext(), 
		                    		AudioCacheService.class);
		                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", 
		                    		audioItem.getUri());
		                    startService(intent);                
		                }
		            }
		    	}
		    	
			    break;
		    default:
		    	// Unknown groups return the default handler's result directly, skipping the
		    	// bResult assignment below.
		    	return super.onContextItemSelected(item);
			}
		    bResult = true;
		} else {
			bResult = super.onContextItemSelected(item);
		}

	    return bResult;
	}

	/**
	 * Builds the controls, wires the click listeners, applies the theme and background, and
	 * restores saved state. It then loads, expands or builds the playlist, unless the manager is
	 * already busy with it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set when a track info fetch was in progress at the last save; it keeps the load below
		// from using the one-day age limit.
		boolean trackInfoPending = false;

		setContentView(R.layout.audio_list);

		// inflate the music controls into their view stub
		ViewStub stub = 
			(ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the ids from music_controls, so R.id.play and the others are found
			// below.
			stub.setInflatedId(View.NO_ID);
			
			// If inflation yields no view, the stub is hidden.
			View v = stub.inflate();
			if (v != null) {
		        TextView titleView = (TextView)v.findViewById(R.id.track_title);
		        if (titleView != null) {
		            int textColor;

		            try {
		                // The track title gets a light grey colour; a parse failure leaves the
		                // default colour.
		                textColor = Color.parseColor("#bebebe");
		                titleView.setTextColor(textColor);
		                
		            } catch (IllegalArgumentException e) {                
		            }
		        }

			} else {
				stub.setVisibility(View.GONE);
			}
		}

		// set up clickers
		if (playButton == null) {
			// Buttons are looked up only if not already cached; updatePlayPauseButtons uses the
			// same fields.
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
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			// obtain current theme setting
			themeIndex = ActionBarHelper.getThemeId((Context)this);
		}
		   
		// apply action bar settings
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, 
					sActionBarHelper.shouldUseHomeAsUp(this, "list"));
			
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
        // A long press on a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
	    if (backgroundImage != null) {
	    	ImageLoader.load(backgroundImage, getResources(), 
	    			R.drawable.audio121127_background_image);
	    }

		// apply the frosting for the background image
	    View backgroundFrosting = findViewById(R.id.background_frosting);
	    if (backgroundFrosting != null) {
	    	// ARGB 0x7f333333 is a dark grey at about half opacity, laid over the background
	    	// image.
	    	backgroundFrosting.setBackgroundColor(0x7f333333);
	    }
	    
		// Restores what the info dialog, title and refresh progress need before the playlist logic
		// below reads showingTrackInfo and the pending flag.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(
					STATE_KEY_SHOWING_TRACK_INFO);
		    lastBad7Html = savedInstanceState.getString(
		    		STATE_KEY_LAST_BAD_7_HTML);
			trackInfoItem = savedInstanceState.getParcelable(
    				STATE_KEY_GETTING_TRACK_INFO);
			if (trackInfoItem != null) {
				trackInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString(
					STATE_KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(
					STATE_KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(
					STATE_KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(
					STATE_KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(
					STATE_KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(
					STATE_KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					STATE_KEY_TRACK_INFO_SCROLLY, 0);
            statusText = savedInstanceState.getString(STATE_KEY_STATUS_TEXT);
            // The saved title is shown again right away; setTrackTitleText also stores it back
            // into statusText.
            if (statusText != null) {
            	setTrackTitleText(statusText);
            }            
            startProgressWhenReady = savedInstanceState.getBoolean(
            		STATE_KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(
            		STATE_KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(
            		STATE_KEY_PLAYLIST_IS_EXPANDABLE);
		}
		
		playlistSyncPending = false;
		// When the manager is neither loading nor expanding, a load or build starts here;
		// otherwise the manager's result will arrive through PlaylistManagerReceiver.
		if (!Audio121127_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio121127_track_types, 
					R.array.Audio121127_track_files);

			if (playlistExpandable) {
		        needRefreshAction = true;

		        // 86400000 ms is one day; while the info dialog shows or a fetch is pending, the
		        // age limit passed is 0 instead.
		        loadPlaylistWithMaxAge(!showingTrackInfo && !trackInfoPending 
		        		? 86400000L : 0L);
				
			} else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once.
                playlist = new PlaylistExpander(this)
                	.setId("Audio121127/playlist_578173_608504_121127")
                	.fromResources(this,
                		R.array.Audio121127_track_files,
                		R.array.Audio121127_track_titles,
                		R.array.Audio121127_track_descriptions,
                		R.array.Audio121127_track_types)
                	.setSource(PlaylistSource.AUTOMATIC)
                	.setPlayOrder(getShuffleMode())
                	.setRepeatMode(getRepeatMode())
                	.setOwner(getClass().getName())
                	.build();
                
	            refreshListAdapter(listView);
			}
			
		} else {
	        // After recreation, playlistExpandable and needRefreshAction come from the bundle; a
	        // fresh start computes them here.
	        if (savedInstanceState == null) {
	        	playlistExpandable = Playlist.isExpandable(this,
        				R.array.Audio121127_track_types, 
        				R.array.Audio121127_track_files);
	        	
	        	needRefreshAction = playlistExpandable;
	        }

			// Only an expansion shows the refresh progress; a plain load does not.
			if (Audio121127_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = 
			(LinearLayout)findViewById(R.id.contentLayout);
		InterstitialAdManager.showBanner(this, contentLayout);		
        
        ScreenHelper.apply(this);
        
		Display display = 
			((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
    
	/**
	 * Adds the header and entries for a long-pressed row; each entry's id is the raw row position,
	 * and onContextItemSelected adds listOffset to it again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, 
			ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = 
        		(AdapterView.AdapterContextMenuInfo)menuInfo;
        // The offset index is used only to validate and fetch the item; an invalid index adds no
        // entries at all.
        int index = info.position + listOffset;
        if (playlist != null) {
    		if (playlist.isValidIndex(index)) {
            	String prompt = null;
            	
        		AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                	prompt = audioItem.getTitle();
                	menu.setHeaderTitle(prompt);

                	// The track info entry needs a non-null item, while the sound and share
                	// entries need only a valid index and their flags.
                	menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, 
                			R.string.audio_context_menu_track_info);
                } else {
                	menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

    	        if (ringtoneEnabled) {
    	        	// The ringtone entry also needs hasPhoneRadio to be true, which holds for a
    	        	// phone radio or a missing telephony service.
    	        	if (hasPhoneRadio()) {
    		            menu.add(MENU_GROUP_RINGTONE, info.position, 0, 
    		            		R.string.audio_context_menu_ringtone);
    	        	}
    	        }
    	        if (notificationSoundEnabled) {
    	            menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, 
    	            		R.string.audio_context_menu_notification_sound);
    	        }
    	        if (alarmSoundEnabled) {
    	            menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0, 
    	            		R.string.audio_context_menu_alarm_sound);
    	        }
    	        if (shareEnabled) {
    	            menu.add(MENU_GROUP_SHARE, info.position, 0, 
    	            		R.string.audio_context_menu_share);
    	        }
            }
        }
	}

	/**
	 * Creates dialogs by id: 0 for the about dialog, an indeterminate progress dialog while track
	 * info is fetched, and the track info dialog, whose content view is kept for onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;

		case DIALOG_TAG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(
            		R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CacheLoadCancelListener(this));		
            break;
            
		case DIALOG_TAG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept in a field because onPrepareDialog fills it each time the
            // dialog is shown.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog alertDialog = new AlertDialog
            	.Builder(this)
            	.setTitle(R.string.track_info_dialog_title)
           		.setView(trackInfoView)
				.setPositiveButton(
						android.R.string.ok, new PlaybackOkListener(this))
				.setOnCancelListener(new SecondPlaybackCancelListener(this))
            	.create();
            dialog = alertDialog;
            break;
            
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	/**
	 * Inflates the list menu and then the default menu. The share item's provider is kept and
	 * given its intent, and the refresh item is kept or removed according to needRefreshAction.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider provider = (ShareActionProvider)
					menuItem.getActionProvider();
				shareActionProvider = provider;
					if (provider != null) {
						provider.setShareHistoryFileName("share_history.xml");
						// The share provider gets its intent when the menu is built, and setTrackTitleText renews it.
						provider.setShareIntent(createShareIntent());
					}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A progress request made before the menu existed is applied now.
			if (startProgressWhenReady) {
				showProgressIndicator();
			}
			
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);		
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info fetch and drops the service and background image references; unbinding and
	 * the receivers are handled in onStop.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);

		super.onDestroy();

		AudioService ps = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		
		audioService = null;

		if (backgroundImage != null) {
	    	// Both drawables are cleared so the view no longer holds the background image.
	    	backgroundImage.setImageDrawable(null);
	    	backgroundImage.setBackgroundDrawable(null);
	    	backgroundImage = null;
		}
	}

	@Override
    protected void onListItemClick(ListView listView, View v, int index, 
    		long id) {
		// The tapped row plus listOffset gives the track; a negative result is ignored.
		int trackIndex = index + listOffset;
		
		if (trackIndex >= 0) { 
			playTrackAt(trackIndex);
		}

		super.onListItemClick(listView, v, index, id);
    }

	/**
	 * Handles the items it knows; anything left unhandled goes to ActionBarHelper and then to the
	 * default handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	    boolean bResult = false;
		
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
	            startService(new Intent(audioService.getStopAction(),
	                    null, this, audioService.getClass()));
			}
			bResult = true;
			break;
		case R.id.refresh:
			// The list scroll position is stored before the playlist is rebuilt, so
			// refreshListAdapter can restore it afterwards.
			savePlaybackPosition();
			expandPlaylist();
			bResult = true;
			break;
		case R.id.share:
            startActivity(createShareIntent());
            bResult = true;
            break;
        // The shuffle items leave bResult false, so they are also offered to ActionBarHelper and
        // the default handler.
        case R.id.shuffle_mode_on:
        	setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
        case R.id.shuffle_mode_off:
        	setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
        // The repeat items count as handled only when a playlist exists.
        case R.id.repeat_mode_off:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
        		bResult = true;
        	}
            break;
        case R.id.repeat_mode_single:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
        		bResult = true;
        	}
            break;
        case R.id.repeat_mode_all:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
        		bResult = true;
        	}
        	break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService ps = audioService;
			}
			Toast toast = Toast.makeText(this, 
					R.string.no_current_track, Toast.LENGTH_LONG);
			toast.show();
			bResult = true;
			break;
		default:
			break;
		}

		if (!bResult) {
	        bResult = ActionBarHelper.handleMenuItem(this, menuItem);
		}
		
		if (!bResult) {			
			bResult = super.onOptionsItemSelected(menuItem);
		}

		return bResult;
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);

		super.onPause();

		// Scroll position and player state go to preferences on every pause.
		savePlaybackPosition();
		
		retainingConfiguration = false;
	}

	/**
	 * For the info dialog, copies each non-empty field into its text view and shows its heading
	 * and rule line, hiding all three when the field is empty. For the progress dialog, starts the
	 * fetch that matches trackInfoItem: a stream info task for live streams, an asset task for
	 * bundled files, and a remote task otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TAG_TRACK_INFO) {
			// Fields are filled only once showingTrackInfo is set.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView)trackInfoView
							.findViewById(R.id.title_text);
					if (textView != null) {
						// An empty title shows the track_has_no_title text instead of being
						// hidden.
						if ((trackInfoTitle != null) 
								&& (trackInfoTitle.length() > 0)) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(
									R.string.track_has_no_title));
						}
					}

				    View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
				    View artistLine = trackInfoView
							.findViewById(R.id.artist_line);
				    textView = (TextView)trackInfoView
							.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null)
							&& (trackInfoArtist.length() > 0)) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView
							.findViewById(R.id.album_heading);
				    View albumLine = trackInfoView
							.findViewById(R.id.album_line);
				    textView = (TextView)trackInfoView
							.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null)
							&& (trackInfoAlbum.length() > 0)) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					
					View yearHeading = trackInfoView
							.findViewById(R.id.year_heading);
				    View yearLine = trackInfoView
							.findViewById(R.id.year_line);
				    textView = (TextView)trackInfoView
							.findViewById(R.id.year_text);
					if ((trackInfoYear != null)
							&& (trackInfoYear.length() > 0)) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					
					View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
				    View shoutcastLine = trackInfoView
							.findViewById(R.id.shoutcast_line);
				    textView = (TextView)trackInfoView
							.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null)
							&& (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					
					View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
				    View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
				    textView = (TextView)trackInfoView
							.findViewById(R.id.description_text);
					if ((trackInfoDescription != null)
							&& (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							
							// Posted so the scroll happens after the new text has been laid out.
							ScrollView scrollView = (ScrollView)trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(
										new ScrollToTopRunnable(
												this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
			
		} else if (id == DIALOG_TAG_GETTING_TRACK_INFO) {
			AudioItem audioItem = trackInfoItem;
			
			if (audioItem != null) {
				if (audioItem.getStreamType().isLive()) {
					// live stream
					String uri = audioItem.getUri();
					
					// A URI equal to lastBad7Html, or a null URI, skips the fetch. It posts the
					// empty StreamMetadata.empty() instead, which applyStreamMetadata treats as no
					// metadata.
					if (isDifferentFromLastHtml(uri)) {
						trackInfoItem = audioItem;
					    SecondPlaybackErrorListener listener = 
					    	new SecondPlaybackErrorListener(this, audioItem);
					    StreamInfoTask streamInfoTask = 
						    new StreamInfoTask(listener);
						trackInfoTask = streamInfoTask;				
						streamInfoTask.execute(uri);
						
					} else {
						postTrackInfo(audioItem, StreamMetadata.empty());				
					}
					
				} else {
					// trackInfoItem is set here and in the live branch, so onSaveInstanceState can
					// store the item while the task runs.
					trackInfoItem = audioItem;
				    TrackLoadCallbackB listener = 
				    	new TrackLoadCallbackB(this, audioItem);
					if (audioItem.isAsset()) {
						// audio asset
					    AssetInfoTask assetInfoTask = 
						    new AssetInfoTask(listener);
						trackInfoTask = assetInfoTask;				
						try {
							String uri = audioItem.getUri();
							// Example: folder "music" and URI "a.mp3" open the asset
							// "music/a.mp3"; a null or empty folder opens the URI as it is.
							String dirPath = (playlist != null) ? playlist.getFolder() : null;
							String assetPath;
							if ((dirPath != null) && !"".equals(dirPath)) {
								assetPath = dirPath + "/" + uri;
							} else {
								assetPath = uri;
							}
							AssetFileDescriptor afd = 
									getAssets().openFd(assetPath);
							assetInfoTask.execute(afd);
							
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch is abandoned and an error
							// runnable is posted to the handler, to run after this method returns.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(
										new ItemErrorRunnable(
												this, audioItem));
							}
						}
						
					} else {
					    RemoteInfoTask remoteInfoTask = 
						    new RemoteInfoTask(listener);
						trackInfoTask = remoteInfoTask;				
						remoteInfoTask.execute(audioItem.getUri());
					}
				}
				
			} else {
				// With no item to query, a toast runnable is posted instead.
				if (handler != null) {
					handler.post(new UnableToGetInfoToast(this));
				}
			}
		}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the modes read from preferences; an
	 * unknown repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // shuffle
        MenuItem submenuItem = menu.findItem(R.id.shuffle_mode);
        if (submenuItem != null) {
        	SubMenu submenu = submenuItem.getSubMenu();
        	if (submenu != null) {
        		PlayOrder mode = getShuffleMode();
        		submenuItem = submenu.findItem(
        				mode == PlayOrder.SEQUENTIAL
        						? R.id.shuffle_mode_off
        						: R.id.shuffle_mode_on);
            	if (submenuItem != null) {
            		submenuItem.setChecked(true);
            	}
        	}
        }
        
        // repeat
        submenuItem = menu.findItem(R.id.repeat_mode);
        if (submenuItem != null) {
        	SubMenu submenu = submenuItem.getSubMenu();
        	if (submenu != null) {
        		// set up the repeat menu
        		RepeatMode mode = getRepeatMode();
        		int itemId;

        		switch (mode) {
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

        		submenuItem = submenu.findItem(itemId);
            	if (submenuItem != null) {
            		submenuItem.setChecked(true);
            	}
        	}
        }

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

        // For expandable playlists, re-expands if the manager's status is EXPANDED or reloads with
        // a one-day age limit if it is SAVED; any other status does nothing.
        if (playlistExpandable) {
            InterstitialAdManager.onActivityRestarted();

            PlaylistStatus status = Audio121127_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
            	expandPlaylist();

            } else if (status == PlaylistStatus.SAVED) {
            	loadPlaylistWithMaxAge(86400000L);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; onResume applies it once and then drops it.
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
		// Marks this stop as a configuration change; onPause clears the flag.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the pending fetch item, the info dialog fields, the refresh progress
	 * flags and the title text for onCreate to read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);

	    listState = getListView().onSaveInstanceState();
	    savedInstanceState.putParcelable("listState", listState);
	    
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable(
					STATE_KEY_GETTING_TRACK_INFO, trackInfoItem);
		}
	    savedInstanceState.putString(STATE_KEY_LAST_BAD_7_HTML, 
	    		lastBad7Html);
		savedInstanceState.putBoolean(
				STATE_KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the dialog only while it is showing; otherwise the key is
		// left out and onCreate falls back to 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View v = trackInfoView.findViewById(R.id.scrollview);
				if (v != null) {
					trackInfoScrollY = v.getScrollY();
					savedInstanceState.putInt(
							STATE_KEY_TRACK_INFO_SCROLLY, 
							trackInfoScrollY);
				}
			}
		}

		savedInstanceState.putString(
				STATE_KEY_TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(
				STATE_KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(
				STATE_KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(
				STATE_KEY_TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(
				STATE_KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(
				STATE_KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(
        		STATE_KEY_START_PROGRESS_WHEN_READY, 
        		startProgressWhenReady);
        savedInstanceState.putBoolean(
        		STATE_KEY_NEED_REFRESH_ACTION, 
        		needRefreshAction);
        savedInstanceState.putBoolean(
        		STATE_KEY_PLAYLIST_IS_EXPANDABLE, 
        		playlistExpandable);
		savedInstanceState.putString(STATE_KEY_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service and registers the three receivers, each only if not already done,
	 * then syncs the controls with whatever service state exists.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		InterstitialAdManager.onActivityStarted(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		
		streamType = PodcastPreferences.getStreamType(this);

		// The START intent carries player type 0; bindingInProgress stops a second bind before the
		// connection is established.
		if (!serviceConnected && !bindingInProgress) {
			// start audio service
			bindingInProgress = true;
			Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, 
					this, AudioService.class);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and nulls the field, so a start after a stop registers it again.
		if (audioServiceReceiver == null) {
		    IntentFilter filter = new IntentFilter(
		    		"com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
		    filter.addAction(
		    		"com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction(
		    		"com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
		    filter.addAction(
		    		"com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
		    filter.addAction(
		    		"com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);

		    audioServiceReceiver = new Audio121127$AudioServiceReceiver(this);
		    if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
		    }
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
			    	"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction(
			    	"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio121127$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
		    IntentFilter filter = new IntentFilter(
		    		"com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);

		    playlistManagerReceiver = 
		    		new Audio121127$PlaylistManagerReceiver(this);
		    if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
		    }
		}

		// With no service bound yet, updateControls disables the seek bar.
		updateControls();
	}

	@Override
	protected void onStop() {
		super.onStop();

        // An expandable playlist is saved on stop unless Audio121127_PlaylistManager.isSavingOrExpanding returns
        // true.
        if (playlistExpandable
        		&& !Audio121127_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
        }

        if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

        // Unbinds an established connection or a pending bind and resets both bind flags, so the
        // next onStart binds again.
        if (serviceConnected || bindingInProgress) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindingInProgress = false;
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

		// Cleared so later calls look the views up again; updateControls may then rewrite the
		// title from the service.
		trackTitleView = null;
		seekBar = null;
		
		// Hiding the progress also drops any pending request to show it.
		hideProgressIndicator();
        InterstitialAdManager.onActivityStopped(this);
	}

	@Override
    protected void onUserLeaveHint() {
        AudioService ps = audioService;
	}

	/**
	 * Stores the first visible row and its top offset, plus the playlist's player state and
	 * current track, in this activity's private preferences. Example: row 4 scrolled 20 px above
	 * the list top stores listIndex 4 and listTop -20, which refreshListAdapter passes to
	 * setSelectionFromTop.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();

		View view = getListView().getChildAt(0);
		int position = (view == null) ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", position);

				if (playlist != null) {
					PlayerState playerState = playlist.getPlayerState();
					String name = playerState.name();
					editor.putString("playerState", name);
					
					// index is reused here for the current track.
					index = playlist.getCurrentIndex();
					editor.putInt("currentTrack", index);
				}

				editor.commit();
			}
		}
	}

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll position; a null list view does nothing.
     */
    void refreshListAdapter(ListView listView) {
    	if (listView != null) {
	    	if (getListAdapter() == null) {
		        setListAdapter(new PlaylistAdapter(this, 
		        		playlist, R.layout.audio_list_row_audio121127));
	    	} else {
		        PlaylistAdapter adapter = 
		        	(PlaylistAdapter)getListAdapter();
		        if (adapter != null) {
		        	adapter.setPlaylist(playlist);
		        }
	    	}
	    	
			int index;
			int position;
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				index = prefs.getInt("listIndex", 0);
				position = prefs.getInt("listTop", 0);
			
				getListView().setSelectionFromTop(index, position);
			}
		
			// Runs once after a playlist arrives. Track 0 starts only under the service's isPreparing() or
			// isPaused() conditions, and then the flag is cleared.
			if (playlistSyncPending && (playlist != null) 
					&& (audioService != null)) {
				boolean foundCurrent = playlist.isSamePlaylist(
						audioService.getPlaylist());
				
				// Starts track 0 when the service is preparing, or when it is paused on a
				// different playlist.
				if (audioService.isPreparing()
						|| (audioService.isPaused() 
								&& !foundCurrent)) {
					playTrackAt(0);
				}
				
				playlistSyncPending = false;
			}
		
    	}
	}

	/**
	 * Selects the track, hands this playlist to the service with autoplay off, and starts the
	 * service's play action for the index. Nothing is sent unless the adapter item at that index
	 * is non-null and a service is bound.
	 */
	void playTrackAt(int index) {
		AudioItem audioItem = null;

        if (playlist != null) {
        	playlist.setCurrentIndex(index);
        }

        audioItem = (AudioItem)getListAdapter().getItem(index);
        if (audioItem != null) {
        	if ((audioService != null)) {
        		audioService.setPlaylist(playlist);
				audioService.refresh();
                audioService.setAutoPlay(false);
				
                Intent intent = new Intent(audioService.getPlayAction(), null, this, 
                		audioService.getClass());
                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
                startService(intent);
                
                // Clearing the cached title view lets updateControls rewrite the title from the
                // service.
                trackTitleView = null;
                
        		// If the service is not yet connected, the same play intent is used to bind, and
        		// the controls are not updated here.
        		if (!serviceConnected) {
        			bindingInProgress = true;
        			bindService(
        					intent, 
        					audioConnection, 
        					BIND_AUTO_CREATE);
        		} else {
                    updateControls();
        		}
        	}
        }
	}
	
	/**
	 * Example: title "T" with album "A", artist "B" and year "Y" gives "T (A, B, Y)"; artist only
	 * gives "T (B)". Without a title, the item's getUri() string is used instead. The result is
	 * wrapped in the listening_to text, or is empty when there is no text to wrap.
	 */
	private String trackDisplayText(AudioItem item) {
		String description = "";
		
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
		        String album = item.getAlbum();
		        String artist = item.getArtist();
		        String year = item.getYear();
		        
		        boolean hasAlbum = (album != null) && (album.length() > 0);
		        boolean hasArtist = (artist != null) && (artist.length() > 0);
		        boolean hasYear = (year != null) && (year.length() > 0);
		        
		        if (hasAlbum || hasArtist || hasYear) {
		        	title += " (";
		        	
		    		if (hasAlbum) {
		    			title += album;
		    			
		    			if (hasArtist) {
		    				title += ", " + artist;
		    			}
		    			
		    			if (hasYear) {
		    				title += ", " + year;
		    			}
		    			
		    		} else if (hasArtist) {
		    			title += artist;
		    			
		    			if (hasYear) {
		    				title += ", " + year;
		    			}
		    			
		    		} else if (hasYear) {
		    			title += year;
		    		}
		    		
		    		title += ")";
		        }
		        
		        // When showsUri() holds, the URI string is appended after a space.
		        if (item.showsUri()) {
		        	if (title.length() > 0) {
		        		title += " ";
		        	}
		        	
		        	title += item.getUri();
		        }

		        description = title;
		        
			} else {
				// Without a title, only the URI is used, and album, artist and year are ignored.
				description = item.getUri();
				if ((description == null) || (description.length() == 0)) {
					description = "";
				}
			}
		}
		
		description = (description.length() > 0) ? getString(R.string.listening_to, description) : "";
		
		return description;
	}
	
	/**
	 * Builds the plain-text share intent. When the service has a track, its now-playing text is
	 * used unless it equals no_track, followed by the URI when the item shows it; otherwise the
	 * playlist's current item goes through trackDisplayText. Empty text falls back to listening_to
	 * with the app name.
	 */
	private Intent createShareIntent() {
	    String description = "";
	    
        if ((audioService != null) 
        		&& audioService.hasTrack()) {
            String displayText = audioService.getNowPlayingText();
            if ((displayText != null) && (displayText.length() > 0)
            		&& !displayText.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, displayText);
            }
            
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.showsUri()) {
                	if (description.length() > 0) {
                		description += " ";
                	}
                	
                	description += audioItem.getUri();
                }
            }
            
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem audioItem = playlist.getCurrentItem();
            description = trackDisplayText(audioItem);
        }
		
		if (description.length() == 0) {
				description = getString(R.string.listening_to, 
						ActionBarHelper.getAppName(this, themeIndex));
            }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
        
        return shareIntent;
	}
	
    /**
     * Applies the order to the local playlist and to the service's playlist, updates the
     * indicator, stores the order for getShuffleMode, and shows the toast if one is given.
     */
    private void setShuffleMode(PlayOrder mode, String toast) {
    	
        if (playlist != null) {
        	playlist.setPlayOrder(mode);
        	if (mode == PlayOrder.SHUFFLE) {
        		// Choosing shuffle reshuffles the local playlist each time.
        		playlist.shuffle();
        	}
        }

        AudioService ps = audioService;
        
        Playlist p = audioService != null ? 
        		ps.getPlaylist() : null;
        if (p != null) {
        	p.setPlayOrder(mode);
        	if (mode == PlayOrder.SHUFFLE) {
        		// The service's playlist is reshuffled only when there is no local playlist or
        		// p.hasSameOrder(playlist) is false.
        		if ((playlist == null) || !p.hasSameOrder(playlist)) {
                	p.shuffle();
        		}
        	}
        }

        updateShuffleIndicator(mode);
        
        // Uses the same preferences file and key that getShuffleMode reads.
        SharedPreferences prefs = 
        	getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		String name = mode.name();
            	editor.putString("PLAYLIST_MODE", name);

            	editor.commit();
        	}
        }
        
        if ((toast != null) && (toast.length() > 0)) {
        	showToast(toast);
        }
    }

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
    	ImageView shuffleIndicator = 
        	(ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
        	switch (mode) {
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
     * Sets the mode on the service and on the local playlist, updates the icon, stores the mode
     * under REPEAT_MODE for getRepeatMode, and shows the toast if one is given.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
    	
        if (audioService != null) {
        	audioService.setRepeatMode(mode);
        }
        
        if (playlist != null) {
        	playlist.setRepeatMode(mode);
        }
        
        updateRepeatIndicator(mode);

        SharedPreferences prefs = 
        	getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
            	editor.putString("REPEAT_MODE", mode.name());
            	editor.commit();
        	}
        }
        
        if ((toast != null) && (toast.length() > 0)) {
        	showToast(toast);
        }
    }
    
    private void updateRepeatIndicator(RepeatMode mode) {
    	ImageView repeatIndicator = 
        	(ImageView)findViewById(R.id.indicator_repeat);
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
     * Redraws both icons from the stored modes, as PlaylistManagerReceiver does after a new
     * playlist arrives.
     */
    void updateModeIndicators() {
    	updateShuffleIndicator(getShuffleMode());
    	updateRepeatIndicator(getRepeatMode());
    }
    
    /**
     * Reuses one toast, so a new message replaces the text of the previous one instead of queuing
     * another; null or empty messages are ignored.
     */
    private void showToast(String message) {
    	
        if ((message != null) && (message.length() > 0)) {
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
     * Returns the display name for a RingtoneManager type; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
    	
    	String name;
    	
    	switch (type) {
    	case RingtoneManager.TYPE_NOTIFICATION:
    		name = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_RINGTONE:
    		name = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		name = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	
    	return name;
    }
	
    private void setTotalTimeText(String timeText) {
		// The view is looked up once and then cached.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
    }

    final void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
    }

    /**
     * Looks up the seek bar if needed and sets both it and the current time to zero.
     */
    void resetSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setCurrentTimeText("0:00");
    }

    // stops the paused-state blinking and leaves the current time visible
    void stopTimeBlinking() {
    	// Acts only once currentTimeView has been looked up elsewhere; the view is made visible
    	// because blinking may have left it hidden.
    	if ((progressController != null) && (currentTimeView != null)) {
    		progressController.stop();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }

    void startTimeBlinking() {
    	if (progressController != null) {
    		progressController.start();
    	}
    }
    
	/**
	 * Builds a playlist from only the id, source, modes and owner, makes it the manager's current
	 * playlist, and starts an EXPAND request that carries the four resource array ids, the JSON
	 * file name and SAVE_AFTER_EXPANDING. The result comes back as PLAYLIST_EXPANDED, which hides
	 * the progress shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audio121127_PlaylistManager.class);
    	
    	Playlist playlist = new PlaylistExpander(this)
	    	.setId("Audio121127/playlist_578173_608504_121127")
	    	.setSource(PlaylistSource.AUTOMATIC)
        	.setPlayOrder(getShuffleMode())
        	.setRepeatMode(getRepeatMode())
        	.setOwner(getClass().getName())
        	.build();
    	
    	if (playlist != null) {
    		// PlaylistManagerReceiver later reads the manager's current playlist back with
    		// getCurrentPlaylist.
    		Audio121127_PlaylistManager.setCurrentPlaylist(playlist);
    	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 
    	    		R.array.Audio121127_track_files);
    	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 
    	    		R.array.Audio121127_track_titles);
    	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
    	    		R.array.Audio121127_track_descriptions);
    	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
    	    		R.array.Audio121127_track_types);
    	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", 
    	    		"Audio121127_playlist.json");
    	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
    	    startService(intent);
    	    
	    	showProgressIndicator();
    	    
    	} else {
            // If no playlist could be built, the list is refreshed with the playlist already held.
            Toast toast = Toast.makeText(this, 
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
	    	
	    	refreshListAdapter(getListView());
    	}
	}
	
	/**
	 * Starts a LOAD request for the JSON playlist file with maxAge as MAX_AGE_MILLISECS; the
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylistWithMaxAge(long maxAge) {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.action.LOAD", null, 
				this, Audio121127_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", 
				"Audio121127_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Clears the task and the item first, so a save after this point no longer marks a fetch as
	 * pending, then posts the result to the handler.
	 */
	void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		
	    if (handler != null) {
	    	handler.post(new TrackLoadRunnable4(
	    			this, audioItem, metadata));
	    }
	}

	// fills the track info fields from the item and its stream metadata
	void applyStreamMetadata(AudioItem audioItem, StreamMetadata metadata) {
		// StreamMetadata.empty() is the empty marker posted for a skipped fetch and is treated like
		// null.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: title "T" and song title "N" give "T", two line separators, then "N".
				trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// A non-zero status reads as online and zero as offline, followed by the listener
			// counts and the bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
						Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners,
						Integer.valueOf(metadata.getPeakListeners())))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners,
						Integer.valueOf(metadata.getMaxListeners())))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, 
						Integer.valueOf(metadata.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are emptied so onPrepareDialog hides their sections; the
		// description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	// hands the new playlist to the audio service, keeping its current track
	void syncServicePlaylist(Playlist newPlaylist) {
		// Returns without touching the service when current.isSamePlaylist(newPlaylist) is false. If the
		// service's item no longer matches the current index, it is looked up in newPlaylist as an
		// item, then by its URI. An index newPlaylist rejects is not applied.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// When current equals this activity's playlist, the index search is skipped and
				// only the player state is copied.
				if (!current.equals(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// An index of -1, or a service item that differs from the item at that index,
					// means the index cannot be used as it is.
					if ((index == -1) 
							|| !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state before the service receives
				// it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * True only for a bound cache service and a non-empty URI whose cache path exists as a file.
	 */
	boolean isCached(String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getPath(uri)).exists();
	}

	private boolean hasPhoneRadio() {
	    TelephonyManager mgr = 
	    	(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

	    // no telephony service, or the device has a phone radio
	    return (mgr == null) || (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE); 
	}

    // Ask SetRingtoneService to use this track as ringtone, notification
    // or alarm sound.
    private void setTrackAsSound(int index, int ringtoneType) {
    	
    	// External storage must be mounted; otherwise the toast names the sound type that could
    	// not be set.
    	if (Environment.MEDIA_MOUNTED
    			.equals(Environment.getExternalStorageState())) {
	        if (playlist != null) {
	        	AudioItem audioItem = 
	        		playlist.isValidIndex(index)
	        			? playlist.getItem(index) 
	        			: null;
	            if (audioItem != null) {
	            	// Live streams are refused, and a ringtone is also refused without a phone
	            	// radio; notification and alarm sounds are allowed.
	            	if (audioItem.getStreamType().isLive()) {
						String msg = getString(
								R.string.unable_to_set_live_stream, 
								ringtoneTypeName(ringtoneType));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
						
	            	} else if (!hasPhoneRadio() 
	            			&& (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
		                Toast.makeText(this, 
		                		R.string.unable_to_set_ringtone_on_wifi, 
		                		Toast.LENGTH_LONG)
		                	.show();

	            	} else {
	    	    		// The request carries the item, the RingtoneManager type and the playlist
	    	    		// folder; results return through SetRingtoneReceiver.
	    	    		Intent intent = new Intent(this, 
	    	    				SetRingtoneService.class);
	    	    		intent.putExtra(
	    	    				"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", 
	    	    				audioItem);
	    	    		intent.putExtra(
	    	    				"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", 
	    	    				ringtoneType);
	    	    		intent.putExtra(
	    	    				"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", 
	    	    				playlist.getFolder());
	    	    		startService(intent);
	            	}
	            } else {
		            Toast.makeText(this, 
		            		R.string.error_could_not_get_selected_item, 
		            		Toast.LENGTH_LONG)
		            	.show();
	            }
	            
	        } else {
	            Toast.makeText(this, 
	            		R.string.error_no_playlist, 
	            		Toast.LENGTH_LONG)
	            	.show();
	        }
			
    	} else {
			String msg = getString(
					R.string.unable_to_set_no_external_storage, 
					ringtoneTypeName(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    	}
    }

	/**
	 * Reads REPEAT_MODE from shared preferences, with OFF as the default. Because getString
	 * returns the default for a missing key, mode is null only when there are no preferences; then
	 * the playlist's mode, the service's mode or OFF is used, in that order. valueOf throws if the
	 * stored text is not a RepeatMode name.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", 
					RepeatMode.OFF.name()));
		}
		
		if (mode == null) {
            if (playlist != null) {
            	mode = playlist.getRepeatMode();
            } else if (audioService != null) {
            	mode = audioService.getRepeatMode();
            } else {
            	mode = RepeatMode.OFF;
            }
		}
		
		return mode;
	}

	/**
	 * Follows the same scheme as getRepeatMode, with the PLAYLIST_MODE key and SEQUENTIAL as the
	 * default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", 
					PlayOrder.SEQUENTIAL.name()));
		}
		
		if (mode == null) {
            if (playlist != null) {
            	mode = playlist.getPlayOrder();
            } else if (audioService != null) {
            	mode = audioService.getPlayOrder();
            } else {
            	mode = PlayOrder.SEQUENTIAL;
            }
		}
		
		return mode;
	}

	/**
	 * Sets the manager's current playlist to this one before starting the SAVE request for the
	 * JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.action.SAVE", null, 
				this, Audio121127_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", 
				"Audio121127_playlist.json");
		Audio121127_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);	
	}
   
	/**
	 * With the refresh item present, puts a spinner in its place; otherwise records the request
	 * for onCreateOptionsMenu.
	 */
	final void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
			
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		// Clears any pending request even when the refresh item is absent.
		startProgressWhenReady = false;	}

    /**
     * Every title change is stored in statusText and renews the share provider's intent, so
     * sharing follows the current track.
     */
    final void setTrackTitleText(String text) {
    	statusText = text;
    	
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
    }

    /**
     * Looks up the seek bar again, enables it only while the service plays this playlist, and
     * fills it and both time texts from the service. The duration becomes the seek bar's max, so
     * positions from the service and from POSITION_CHANGED broadcasts map straight onto it.
     */
    final void updateControls() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
	        if ((audioService != null)
	        		&& isPlayingPlaylist()) {
	        	seekBar.setEnabled(true);

	        	if (audioService.hasTrack()) {
	        		int duration, position;
	        
	        		duration = audioService.getDuration();
	        		position = audioService.getPosition();
	        		
	    			seekBar.setMax(duration);
	    			if (trackTitleView == null) {
	    				setTrackTitleText(audioService.getNowPlayingText());
	    			}
	    			
	    			// A position of -1 shows 0:00.
	    			if (position != -1) {
			            seekBar.setProgress(position);
			    		setCurrentTimeText(TimeFormatter
			    				.format(position));
			    		
	    			} else {
		    			seekBar.setProgress(0);
			    		setCurrentTimeText("0:00");
	    			}
	    					
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(
								TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					
			    	// Schedules the seek updater one second from now, but only while playing.
			    	if (audioService.isPlaying()) {
			    		// playing: keep the seek bar moving
			    		seekBar.postDelayed(seekUpdater, 1000);		    		
			    	}
			    	
	        	} else {
	    			// not ready
	    			seekBar.setProgress(0);
	        	}
	        	
		        // A new listener is attached each time the controls are refreshed.
		        seekBar.setOnSeekBarChangeListener(new SecondSeekBarListener(this));
		        updatePlayPauseButtons(audioService.isPlaying());		    	
			    
	        } else {
	        	seekBar.setEnabled(false);
	        }
        }
	}

	/**
	 * Shows pause and hides play while this playlist is playing, and does the reverse otherwise; a
	 * playing service on another playlist counts as not playing.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		
		isPlaying = (isPlaying && isPlayingPlaylist());
	
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False for null, so a live stream with no URI is not fetched, and false for a URI equal to
	 * lastBad7Html.
	 */
	boolean isDifferentFromLastHtml(String html) {
		return (html != null) && !html.equals(lastBad7Html);
	}
}
