package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread and reports
 * each outcome by a broadcast with CATEGORY_DEFAULT. The last status is also written to shared
 * preferences so static helpers can read it without a service instance.
 */
public class Audio121124_PlaylistManager extends IntentService {

	// --- CONSTANTS ---

	//  ------------------------------
	//  INTENTS, BROADCAST MESSAGES
	//  ------------------------------

	// Actions
	static final String ACTION_LOAD = "com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = "com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.action.SAVE";
	static final String ACTION_EXPAND = "com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.action.EXPAND";
	static final String ACTION_CANCEL = "com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.action.CANCEL";

	// Broadcast intents
	static final String INTENT_PLAYLIST_LOADED = "com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String INTENT_PLAYLIST_NOT_LOADED = "com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String INTENT_PLAYLIST_SAVED = "com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String INTENT_PLAYLIST_EXPANDED = "com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String INTENT_PLAYLIST_ERROR = "com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.ERROR";

	// Extras
	static final String EXTRA_FILENAME = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
	/**
	 * The extra keys carry no class prefix, so both playlist managers use the same extra names.
	 */
	static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_TASK_STATUS = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	//  -----------------
	//  PREFERENCE NAMES
	//  -----------------

	static final String PREFS_FILE_NAME = "com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager";
	static final String PREFS_STATUS = "STATUS";

	
	// determines whether a cancellation request has been issued
	private volatile boolean cancelRequested;
	
	// current task status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Contains the currently active playlist
	private static Playlist currentPlaylist = null; 
	/**
	 * Static, so it outlives any one service instance. Only a successful LOAD or EXPAND replaces
	 * it here.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; };
	
	// The playlist store and playlist expander
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	
	// ------
	// LIFECYCLE
	// ------


	public Audio121124_PlaylistManager() {
		super("Audio121124_PlaylistManager");
	}

	
	// ------
	// HELPER METHODS
	// ------
	

	/**
	 * Loads the playlist from file.
	 * @param filename
	 * @param maxAgeInMilliSecs
	 * @return Returns the loaded Playlist if the load operation was successful and the playlist 
	 * is fresh, else <em>null</em>.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
		Playlist result = null;
		// A new store for every load replaces the previous one, so a cancel always targets the
		// latest task.
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Taken before the load so that time spent reading the file does not count toward
				// the playlist's age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) { // neither cancelled nor failed...
					long playlistAge = now - playlistStore.timestamp;
					// A max age of zero or less turns the age check off. A negative age, from a
					// timestamp later than now, counts as stale. Example: saved 2 h ago with max 1
					// h gives an age of 7,200,000 ms, which is over 3,600,000 ms, so the status is
					// STALE and null is returned.
					if (maxAgeInMilliSecs > 0 && (playlistAge < 0 || playlistAge > maxAgeInMilliSecs)) {
						// loaded, but unknown or stale
						setStatus(PlaylistStatus.STALE);			
					} else {
						// loaded & fresh
						result = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);					
					} // eof playlist fresh
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} // eof not cancelled
			} catch (FileNotFoundException eNotFound) { 
				setStatus(PlaylistStatus.NOT_FOUND);						
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);				
			} 
		} // eof playlistStore instantiated
		return result;
	} // eof method
	
	
	/**
	 * Returns UNKNOWN when no status has ever been stored.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper theContext) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Retrieve status
		SharedPreferences sharedPrefs = theContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains(PREFS_STATUS)) {
				String statusValue = sharedPrefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusValue);
			}
		}
		return result;
	} // eof method

	
	/**
	 * Sets the current playlist.
	 * @param successfullyLoadedPlaylist
	 */
	static void setCurrentPlaylist(Playlist successfullyLoadedPlaylist) {
		currentPlaylist = successfullyLoadedPlaylist;
	}

	
	private void savePlaylist(Playlist thePlaylist, String filename) {
		// Required parameters present?
		if (thePlaylist != null) {    			
			if (filename != null && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				playlistStore = new PlaylistStore(thePlaylist);
		    	if (playlistStore != null) {
		    		try {		    			
						playlistStore.save(this, filename);
						setStatus(PlaylistStatus.SAVED);
						Intent in = new Intent();
						in.setAction(INTENT_PLAYLIST_SAVED);
						in.addCategory(Intent.CATEGORY_DEFAULT);						
						in.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(in);
						return; // success
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	} // eof playlistStore != null
		    } 
		} // eof args OK
		// Reached on a null playlist, a null or empty filename, or an IOException. A null filename
		// is left out of the error broadcast.
		setStatus(PlaylistStatus.ERROR_SAVING); //  => fell through!
		broadcastError(filename, null); 
	} // eof method


	private void setStatus(PlaylistStatus value) {
		// Set status
		status = value;
		// Persist status
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			if (sharedPrefsEditor != null) {
				sharedPrefsEditor.putString(PREFS_STATUS, status.name());
				// commit writes synchronously, so a getStoredStatus call made right after this
				// sees the new value.
				sharedPrefsEditor.commit();
			}
		}
	}


	private void broadcastError(String fileName, String playlistId) {
		Intent in = new Intent();
		in.setAction(INTENT_PLAYLIST_ERROR);
		in.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers get the status name so they can tell which failure happened.
		in.putExtra(EXTRA_TASK_STATUS, status.name());
		if (fileName != null) {
			in.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			in.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(in);		
	}
	
	
	/**
	 * Returns an indication whether the persisted task status is expanding.
	 * @param theContext
	 * @return Returns <em>true</em> if the task was expanding, else <em>false</em>.
	 */
	static boolean isExpanding(ContextWrapper theContext) {
		PlaylistStatus result = getStoredStatus(theContext);
		return (result == PlaylistStatus.EXPANDING);
	} // eof method


	/**
	 * Returns an indication whether the persisted task status is loading or expanding.
	 * @param theContext
	 * @return Returns <em>true</em> if the task was loading or expanding, else <em>false</em>.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper theContext) {
		PlaylistStatus result = getStoredStatus(theContext);
		return (result == PlaylistStatus.LOADING || result == PlaylistStatus.EXPANDING);
	} // eof method


	/**
	 * Returns an indication whether the persisted task status is saving or expanding.
	 * @param theContext
	 * @return Returns <em>true</em> if the task was saving or expanding, else <em>false</em>.
	 */
	static boolean isSavingOrExpanding(ContextWrapper theContext) {
		PlaylistStatus result = getStoredStatus(theContext);
		return (result == PlaylistStatus.SAVING || result == PlaylistStatus.EXPANDING);
	} // eof method

	
	// ------
	// LIFECYCLE HANDLERS
	// ------


	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled, so the file write can finish. Only load tasks are
		// marked cancelled here.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			boolean saveAfterExpanding = false;
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// Required parameters present?
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int before widening
				// to long.
				long maxAgeInMilliSecs = 1000 * 60 * 60 * 24; // default 1 day
				maxAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeInMilliSecs);
    			if (filename != null && !"".equals(filename)) {
    				Playlist playlist = loadPlaylist(filename, maxAgeInMilliSecs);
					// A cancel marks whichever task object exists, so both the store and the
					// expander are checked along with the flag.
					if (!cancelRequested && (playlistStore == null || !playlistStore.isCancelled()) 
							&& (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								// Broadcast intent to signal that a playlist load has finished...
								Intent in = new Intent();
								in.setAction(INTENT_PLAYLIST_LOADED);
								in.addCategory(Intent.CATEGORY_DEFAULT);								
								// Make the loaded playlist available
								currentPlaylist = playlist;
								in.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(in);
							}
						} else {
							// A stale, missing or unreadable file lands here. The status extra
							// carries STALE, NOT_FOUND or ERROR_LOADING.
							Intent in = new Intent();
							in.setAction(INTENT_PLAYLIST_NOT_LOADED);
							in.addCategory(Intent.CATEGORY_DEFAULT);
							in.putExtra(EXTRA_TASK_STATUS, status.name());
							in.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(in);						
						}									
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} // eof args OK
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Required parameters present?
				Playlist currPlaylist = getCurrentPlaylist();
				if (currPlaylist != null) { 
	    			// Optional parameters present?
					String playlistId = currPlaylist.getId();
					// Each of these ids goes to getStringArray below, so each must name a
					// string-array resource.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveAsFilename = intent.getStringExtra(EXTRA_FILENAME);
	    			// A missing filename is not the empty string, so the save flag still applies.
	    			// savePlaylist then reports ERROR_SAVING.
	    			if (!"".equals(saveAsFilename)) {
	    				saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, saveAfterExpanding);
	    			}
	    			// Do the work...
    				Playlist playlist = null;
					if (!cancelRequested) {
						if (currPlaylist != null) {
				    		Resources resources = getResources();
				    		if (resources != null) {
				    			// A new expander for each expand, so onStartCommand can cancel the
				    			// one currently running.
				    			playlistExpander = new PlaylistExpander(currPlaylist.getId(), currPlaylist.getName());
								if (playlistExpander != null) {
						    		// A CANCEL that came before the expander was stored cancels it here
						    		if (cancelRequested) {
						    			playlistExpander.cancel();
						    		}
						    		String[] files = resources.getStringArray(filesResId);
						    		String[] titles = resources.getStringArray(titlesResId);
						    		String[] descriptions = resources.getStringArray(descriptionsResId);
						    		String[] trackTypes = resources.getStringArray(trackTypesResId);
				    				// The existing files, titles and descriptions go in before the
				    				// tracks read from resources.
				    				playlist = playlistExpander
			    						.setTitle(currPlaylist.getTitle())
			    						.withTracks(currPlaylist.getTracks())
			    						.withTracks(files, titles, descriptions, trackTypes).build();
								}	
				    		}
						}
					} else { // cancelRequested
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currPlaylist.getId());
						return;
					}
					if (playlistExpander == null || !playlistExpander.isCancelled()) {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								// Broadcast intent to signal that playlist expansion has finished...
								Intent in = new Intent();
								in.setAction(INTENT_PLAYLIST_EXPANDED);
								in.addCategory(Intent.CATEGORY_DEFAULT);						
								currentPlaylist = playlist;
								in.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
								sendBroadcast(in);	
							}
							// The save runs after the EXPANDED broadcast, so receivers see the
							// expansion before SAVED or an error.
							if (saveAfterExpanding) {
								savePlaylist(playlist, saveAsFilename);								
							}
						} else { 
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);				
						} // eof playlist == null
					} else { // expander cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);				
					}
				} else { // playlist == null
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);				
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set before savePlaylist so that onDestroy will not cancel the store during the
				// write.
				setStatus(PlaylistStatus.SAVING);
				// Required parameters present?
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			} // eof ACTION_CANCEL
		} // eof intent != null
	} // eof method
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread while onHandleIntent may still be busy on the
			// worker thread. That is why the flags and task fields are volatile.
			if (ACTION_CANCEL.equals(action)) {
				cancelRequested = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
	    // The CANCEL intent is still queued. onHandleIntent ignores it.
	    return super.onStartCommand(intent, flags, startId);
    }
	
	
} // eof CLASS
