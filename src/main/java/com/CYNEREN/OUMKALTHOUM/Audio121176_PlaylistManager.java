package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * Loads a playlist from a file, expands it with track data from string-array
 * resources, or saves it. The action to run is passed to the service through
 * startService with an appropriate Intent. Results and errors are reported
 * through sendBroadcast, and the current status is kept in shared preferences.
 * A cancel request stops the work in progress.
 */
public class Audio121176_PlaylistManager extends IntentService {
	private static final String PACKAGE = "com.CYNEREN.OUMKALTHOUM";

	/**
	 * The status lives under this file name and the STATUS_STR key. readStatus and setStatus must
	 * use the same pair, or callers only ever read UNKNOWN.
	 */
	public static final String SHARED_PREF_NAME = 
		"com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager";
	public static final String STATUS_STR = "STATUS";

	public static final String ACTION_LOAD = PACKAGE +".Audio121176.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = PACKAGE + ".Audio121176.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = PACKAGE + ".Audio121176.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = PACKAGE + ".Audio121176.PlaylistManager.action.CANCEL";
	public static final String PLAYLIST_LOADED = 
			PACKAGE + ".Audio121176.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = 
			PACKAGE + ".Audio121176.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED = 
			PACKAGE + ".Audio121176.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED = 
			PACKAGE + ".Audio121176.PlaylistManager.broadcast.PLAYLIST_SAVED";	
	public static final String ERROR = 
			PACKAGE + ".Audio121176.PlaylistManager.broadcast.ERROR";

	/**
	 * Unlike the action names, the extra keys have no class-specific segment, so both manager
	 * classes read and write the same extra names.
	 */
	public static final String EXTRA_STATUS = PACKAGE + ".PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = PACKAGE + ".PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
			PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public Audio121176_PlaylistManager() {
		super("Audio121176_PlaylistManager");
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time. LOAD and EXPAND each end in a
	 * result or ERROR broadcast; an EXPAND that also saves adds the save outcome.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Depending on what action was requested in the calling intent,
		// load a playlist from internal storage, expand the current playlist
		// from string-array resources, or save the current playlist.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.
						getStringExtra(Audio121176_PlaylistManager.EXTRA_FILENAME);
				// The default maximum age is one day: 1000 * 60 * 60 * 24 = 86,400,000 ms. A value
				// of 0 or less turns off the staleness check in loadPlaylist.
				long maxAgeMillisecs = intent.
						getLongExtra(Audio121176_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
								1000L * 60L * 60L * 24L);
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Checked after loading, so a cancel that arrives mid-load reports
					// CANCELLED_LOADING even when loadPlaylist returned a playlist, and that
					// playlist is dropped.
					if (!cancelled &&                         // not cancelled and
							((fileStore == null) || !fileStore.isCancelled()) &&  // load not interrupted
							((expander == null) || !expander.isCancelled())) {   // expander not interrupted
						if (playlist != null) {
							if (playlist != null) {
								// Broadcast that the playlist has been loaded.
								Intent playlistLoadedIntent = new Intent();
								playlistLoadedIntent.setAction(Audio121176_PlaylistManager.PLAYLIST_LOADED);
								playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast so that receivers calling
								// getPlaylist see the new playlist.
								Audio121176_PlaylistManager.setPlaylist(playlist);
								playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(playlistLoadedIntent);
							}
						} else {  // playlist is null
							// Reached when the file is stale, missing or unreadable. EXTRA_STATUS
							// carries whatever loadPlaylist set: STALE, NOT_FOUND or ERROR_LOADING.
							Intent playlistNotLoadedIntent = new Intent();
							playlistNotLoadedIntent.
							    setAction(Audio121176_PlaylistManager.
							    		PLAYLIST_NOT_LOADED);
					    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							// Send the filename as an extra.
							playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(playlistNotLoadedIntent);
						}
					} else {  // ..cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);		  // sent even if null or blank		
				}
			} else if (ACTION_EXPAND.equals(action)) { 
				setStatus(PlaylistStatus.EXPANDING);
				String expandedPlaylistID = null;
				String filename = null;
				boolean saveExpandedPlaylist = false;
				// Expansion works on the playlist kept by an earlier LOAD or EXPAND. Without one
				// it reports ERROR_EXPANDING with no playlist ID extra.
				Playlist playlist = Audio121176_PlaylistManager.getPlaylist();
				if (playlist != null) {
					expandedPlaylistID = playlist.getId();
					// Each ID must name a string-array resource. The default 0 names none, and
					// getStringArray then throws Resources.NotFoundException.
					int filesResID = intent.
							getIntExtra(Audio121176_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.
							getIntExtra(Audio121176_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.
							getIntExtra(Audio121176_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.
							getIntExtra(Audio121176_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.
							getStringExtra(Audio121176_PlaylistManager.EXTRA_FILENAME);   // could be null
					// A null filename passes this test. savePlaylist then rejects it and
					// broadcasts ERROR_SAVING after the EXPANDED broadcast.
					saveExpandedPlaylist = !"".equals(filename) &&             // filename is not blank
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Nothing here clears cancelled, so after a CANCEL every later EXPAND handled
					// by this instance takes this branch.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Assigned to the field before building so that onStartCommand and
							// onDestroy can cancel it while tracks are added.
							expander = new PlaylistExpander(playlist.getId(),playlist.getName());
							if(expander != null) {
								// A CANCEL that came before the expander was stored cancels it here
								if (cancelled) {
									expander.cancel();
								}
								String[] filePaths = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
							String[] descriptions = resources.getStringArray(descriptionsResID);
							String[] trackTypes = resources.getStringArray(trackTypesResID);
							playlist = expander.setDescription(playlist.getDescription()).
								withTracks(filePaths, titles,descriptions,trackTypes).build();
							} else {
								// expander shouldn't be null here; if it is, return
								// a null playlist.
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// Tested after build, so a cancel during expansion wins over a non-null result
					// and the expanded playlist is not stored.
					if ((expander != null) && expander.isCancelled()) {
						// Handle cancellation
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylistID);
					} else if (playlist != null) {
				    setStatus(PlaylistStatus.EXPANDED);
				    if (playlist != null) {
				    	// Broadcast that the playlist has been expanded.
				    	Intent playlistExpandedIntent = new Intent();
				    	playlistExpandedIntent.
				    	setAction(Audio121176_PlaylistManager.
				    			PLAYLIST_EXPANDED);
				    	playlistExpandedIntent.
				    	addCategory(Intent.CATEGORY_DEFAULT);
				    	// Stored before the broadcast, as in LOAD, so receivers reading
				    	// getPlaylist get the expanded playlist.
				    	Audio121176_PlaylistManager.setPlaylist(playlist);
				    	playlistExpandedIntent.
				    	putExtra(EXTRA_PLAYLIST_ID, 
				    			playlist.getId());
				    	sendBroadcast(playlistExpandedIntent);
				    }
				    // Saving starts only after PLAYLIST_EXPANDED is sent, so receivers may then
				    // see PLAYLIST_SAVED or ERROR.
				    if (saveExpandedPlaylist) {  // set just above
				    	savePlaylist(playlist, filename);
				    }
					} else {  // got playlist, but failed to expand it; broadcast an error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandedPlaylistID);
					}
				} else {    // playlist was null, so don't bother to continue
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, expandedPlaylistID);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Get current playlist and save the file.
				Playlist currPlaylist = Audio121176_PlaylistManager.getPlaylist();
				String filename = intent.
						getStringExtra(Audio121176_PlaylistManager.EXTRA_FILENAME);   // could be null
				savePlaylist(currPlaylist, filename);
				
			} else if (ACTION_CANCEL.equals(action)) {
				// The hooks for cancellation are in onStartCommand() below.
			}
		}
	}

	/**
	 * Static, so it is shared by all instances of this class and outlives each service instance
	 * while the process lives.
	 */
	private static Playlist playlist = null;
	// Used by onDestroy and onStartCommand to cancel work in progress.
	private volatile PlaylistStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread; volatile makes the write visible there.
	 */
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	static Playlist getPlaylist() {	
		return playlist;
	}
	
	// Status queries based on the status kept in shared preferences.
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audio121176_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING);
	}
		
	// Reads the status of the last playlist operation.
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
				context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		// With nothing stored the result is UNKNOWN. A stored string that is not a PlaylistStatus
		// name makes valueOf throw IllegalArgumentException.
		if ((prefs != null) && prefs.contains(STATUS_STR)) {
			status = PlaylistStatus.
					valueOf(prefs.getString(STATUS_STR, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setPlaylist(Playlist newPlaylist) {
		playlist = newPlaylist;
	}

	/**
	 * Needs a non-null playlist and a non-blank filename. Otherwise, or when save throws
	 * IOException, the status becomes ERROR_SAVING and an error is broadcast.
	 */
	private void savePlaylist(Playlist currPlaylist, String filename) {
		if ((currPlaylist != null) &&
				(filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field where onDestroy can see it; onDestroy leaves a store alone while
			// the status is SAVING.
			fileStore = new PlaylistStore(currPlaylist);
			if (fileStore == null) {
				return;
			}
			try {
				// Keeps the IOException handler below valid for the compiler.
				if (false) {
					throw (IOException) null;
				}
				fileStore.save(this, filename); 
				setStatus(PlaylistStatus.SAVED);
				// Broadcast that the playlist has been saved.
				Intent playlistSavedIntent = new Intent();
				playlistSavedIntent.
				  setAction(Audio121176_PlaylistManager.
						PLAYLIST_SAVED);  
				playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(playlistSavedIntent);
				return;  
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist newPlaylist = null;
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			try {
				// Taken before loading, so the time spent reading the file does not count toward
				// its age.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);  
				if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
				  long fileAgeMillisecs = now - fileStore.timestamp;
				  // With the default 86,400,000 ms, a file stamped 90,000,000 ms before now is
				  // STALE and yields no playlist. A timestamp later than now gives a negative age
				  // and is also STALE.
				  if ((maxAgeMillisecs > 0L) && ((fileAgeMillisecs < 0) ||
				  		(fileAgeMillisecs > maxAgeMillisecs))) {
				  	setStatus(PlaylistStatus.STALE);
				  } else {
				  	newPlaylist = fileStore.getPlaylist(this);
				  	setStatus(PlaylistStatus.FRESH);		    	
				  }
				} else if (fileStore.hasFailed()) {
				  setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return newPlaylist;
	}
	
	/**
	 * commit writes synchronously, so readStatus from another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = 
				getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS_STR, newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * EXTRA_STATUS comes from the status field, so callers must set the status first, as every
	 * caller here does.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(Audio121176_PlaylistManager.ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		// Keep usual NPE issues at bay
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(errorIntent);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Loads and expansions that are running or pending
		// are cancelled.
		if (status != PlaylistStatus.SAVING) {
		  // Cancel reading the playlist file unless a save is in progress
			if (fileStore != null) {
				if (fileStore.isRunning() || fileStore.isPending()) {
		      fileStore.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread while onHandleIntent may be busy on the worker thread, which is why
	 * a CANCEL can reach the running job from here.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Cancel requests are handled here, before the intent is queued,
			// so that the work in progress can be stopped.
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileStore != null) {
		        fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
			  // stopSelf ends the service, and onDestroy then runs its own cancel checks.
			  stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
