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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio121116_PlaylistManager extends IntentService {

	/**
	 * Status is persisted in this private preferences file so the static helpers below can read it
	 * from any component without a service instance.
	 */
	private static final String WORK_SHARED_PREFS = "com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager";
		
	// Key to save / retrieve the status
	private static final String KEY_STATUS = "STATUS";

	// IntentService actions
	public static final String ACTION_CANCEL = 
			"com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.action.CANCEL";

	public static final String ACTION_LOAD = 
			"com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.action.LOAD";

	public static final String ACTION_EXPAND = 
			"com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.action.EXPAND";

	public static final String ACTION_SAVE = 
			"com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.action.SAVE";

	// IntentService action extras
	public final static String PLAYLIST_ID = 
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID";
	
	public final static String MAX_AGE_MILLISECS = 
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public final static String STATUS = 
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS";
	
	public final static String FILES_RES_ID = 
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID";
	
	public final static String TITLES_RES_ID = 
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
	
	public final static String DESCRIPTIONS_RES_ID = 
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	public final static String TRACK_TYPES_RES_ID = 
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	public final static String FILENAME = 
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
		
	public final static String SAVE_AFTER_EXPANDING =
			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public final static String PLAYLIST_NOT_LOADED =
			"com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public final static String PLAYLIST_LOADED =
			"com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	public final static String PLAYLIST_EXPANDED = 
			"com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	public final static String PLAYLIST_SAVED = 
			"com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.PLAYLIST_SAVED";
		
	/**
	 * Default value for maximum age of playlist file (one day).
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
			
	public final static String ERROR = 
			"com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.ERROR";

	/**
	 * The status of the PlaylistManager service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread; volatile makes the write visible there.
	 */
	private volatile boolean cancelled;

	/**
	 * Replaced on the worker thread for every load or save, and read from the main thread on
	 * cancel and in onDestroy.
	 */
	private volatile PlaylistStore store;

	private volatile PlaylistExpander expander;
	
	/**
	 * The current playlist.
	 */
	private static Playlist currentPlaylist;
	
	public Audio121116_PlaylistManager() {
		super("Audio121116_PlaylistManager");
	}
	

	/**
	 * @return the current Playlist
	 */
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
		
	}
	
	/**
	 * Load playlist.
	 * @param filename		the name or path of the file to be loaded
	 * @param maxAgeMillis	maximum age of the stored playlist, ignored if not positive
	 * @return the loaded playlist, or null
	 */
	private Playlist
	loadPlaylist(String filename, long maxAgeMillis) {

		Playlist playlist = null;

		// Create a new playlist store to load the playlist into.
		store = new PlaylistStore();

		// All loading and creating is done in the store, not here, since
		// some of the operations can block quite long.
		if (store != null) {

			try {
				
				// Taken before loading, so the time spent reading the file does not count toward
				// the playlist's age.
				long now = System.currentTimeMillis();

				store.load(this, filename);

				// Returns null; a failure is stored as ERROR_LOADING, while a cancellation leaves
				// LOADING for the caller to detect.
				if (store.isCancelled() || store.hasFailed()) {
					if (store.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				
				long age = now - store.timestamp;
				
				// A timestamp in the future gives a negative age and counts as stale. With the
				// default limit of 86,400,000 ms (24 × 3,600 × 1,000), a file stored 25 hours ago
				// has age 90,000,000 and is stale. A limit of zero or less skips the check.
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				
				// Load the playlist into memory
				playlist = store.getPlaylist(this);
							
				setStatus(PlaylistStatus.FRESH);
			
			} catch (FileNotFoundException e) {
				// Must stay ahead of the IOException catch because it is a subclass; in reverse
				// order the code does not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
    			e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	
	/**
	 * @return the current playlist status
	 */
	static PlaylistStatus
	readStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences p = context.getSharedPreferences(
				WORK_SHARED_PREFS, Context.MODE_PRIVATE);

		if (p != null
				&& p.contains(KEY_STATUS)) {
			// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
			// constant; only setStatus writes this key, always from name().
			status = PlaylistStatus.valueOf(p.getString(KEY_STATUS, status.name()));
		}
		
		return status;
	}
	
	
	static void
	setCurrentPlaylist(Playlist playlist) {
		Audio121116_PlaylistManager.currentPlaylist = playlist;
	}
	
	
	/**
	 * Save a playlist to file.
	 * @param playlist		the playlist to be saved
	 * @param filename		the name or path of the file to be saved
	 */
	private void
	savePlaylist(Playlist playlist, String filename) {

		// Covers ACTION_SAVE with nothing loaded and an absent or empty filename: nothing is
		// written and an error is broadcast.
		if (playlist == null 
				|| filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);

		// Replaces the load store, so a cancel arriving now targets this save.
		store = new PlaylistStore(playlist);

		// All saving is done in the store, not here, since
		// it can block...
		if (store != null) {

			try {
				store.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				// Send broadcast of saved playlist
				Intent intent = new Intent();
				intent.setAction(PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(FILENAME, filename);
				sendBroadcast(intent);

				// Skips the shared failure path below, which would otherwise overwrite SAVED with
				// ERROR_SAVING.
				return;
			
			} catch (IOException e) {
    			e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Set and store the status. Caller should follow this up
	 * with broadcast of error or of success including the playlist info.
	 * @param status
	 */
	private void
	setStatus(PlaylistStatus status) {
		
		this.status = status;
		
		SharedPreferences p = 
				getSharedPreferences(
						WORK_SHARED_PREFS, Context.MODE_PRIVATE);
		
		if (p != null) {
			SharedPreferences.Editor editor = p.edit();
			if (editor != null) {
				editor.putString(KEY_STATUS, status.name());
				// commit writes synchronously, so the status is stored before any following
				// broadcast, and receivers calling readStatus see it.
				editor.commit();
			}
		}
    }
	
	private void
	broadcastError(String filename, String id) {

		// Send broadcast of status
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status field as it currently stands, so setStatus must run before this call.
		intent.putExtra(STATUS, status.name());
		if (filename != null) {
			intent.putExtra(FILENAME, filename);
		}
		if (id != null) {
			intent.putExtra(PLAYLIST_ID, id);
		}
		sendBroadcast(intent);
	}

	/**
	 * Returns whether manager is expanding
	 * @param context
	 * 
	 * @return true if the stored status is EXPANDING
	 */
	static boolean
	isExpanding(ContextWrapper context) {

		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns whether manager is loading/expanding
	 * @param context
	 * 
	 * @return true if the stored status is LOADING or EXPANDING
	 */
	static boolean
	isLoadingOrExpanding(ContextWrapper context) {

		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}


	/**
	 * Returns whether manager is saving/expanding
	 * @param context
	 * 
	 * @return true if the stored status is SAVING or EXPANDING
	 */
	static boolean
	isSavingOrExpanding(ContextWrapper context) {

		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// Make sure task is cancelled if possible.
		if (status != PlaylistStatus.SAVING) {
			// While status is SAVING the store is left to finish; otherwise a pending or running
			// store is marked cancelled.
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					store.state = TaskState.CANCELLED;
				}
			}
		}
		
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(FILENAME);

				// Without this extra, a playlist older than one day is rejected; pass zero or less
				// to accept any age.
				final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				if (filename == null || "".equals(filename)) {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
	    		}
				
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);

				// Checked after loading because a cancel can arrive on the main thread during the
				// load; it takes precedence over a loaded result.
				if (cancelled
						|| (store != null && store.isCancelled()) 
						|| (expander != null && expander.isCancelled())) {
					
	    			setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null) {

					// Send broadcast of success loading playlist.
					if (playlist != null) {
						intent = new Intent();
						intent.setAction(PLAYLIST_LOADED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set the flag so the app can get it right away
						// without waiting for the broadcast.
						currentPlaylist = playlist;
						intent.putExtra(FILENAME, filename);
						sendBroadcast(intent);						
					}
				}
				else {
					// Send broadcast of error loading playlist.
					intent = new Intent();
					intent.setAction(PLAYLIST_NOT_LOADED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
					// stored playlist was empty.
					intent.putExtra(STATUS, status.name());
					intent.putExtra(FILENAME, filename);
					sendBroadcast(intent);					
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);

				// Read once, so a later change to the static field does not alter the source of
				// this expansion.
				final Playlist srcPlaylist = currentPlaylist;
				if (srcPlaylist != null) {					
					// Broadcast current playlistID so the activity knows
					// which one was just cancelled.
					final String currentPlaylistID = srcPlaylist.getId();

					// The arrays are used to create and fill the playlist.
					final int filesResID = 
							intent.getIntExtra(FILES_RES_ID, 0);
					// An absent resource ID defaults to 0, for which getStringArray throws
					// Resources.NotFoundException.
					final int descriptionsResID = 
							intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					final int titlesResID = 
							intent.getIntExtra(TITLES_RES_ID, 0);
					final int trackTypesResID = 
							intent.getIntExtra(TRACK_TYPES_RES_ID, 0);

					// Only an empty string prevents the later save; a null filename passes, and
					// savePlaylist then reports ERROR_SAVING.
					final String filename = intent.getStringExtra(FILENAME);

					// Whether to save the expanded playlist
					final boolean savePlaylist = 
							!"".equals(filename)
							&& intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

					// The result of the expansion
					// Make sure this hasn't been cancelled before starting
					Playlist expandedPlaylist = null;
					
					if (cancelled) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, srcPlaylist.getId());
						expandedPlaylist = null;
					}
					else if (srcPlaylist != null) {
						
						// Resources are needed for reading the files and titles.
						Resources resources =
								getResources();
						
						if (resources != null) {
							
							expander = new PlaylistExpander(
									srcPlaylist.getId(),
									srcPlaylist.getName()
									);

							if (expander != null) {
								// A CANCEL that came after the check above missed this new expander.
								if (cancelled) {
									expander.cancel();
								}
								
								// Get the arrays containing the info required to 
								// construct the new playlist.
								// This involves reading XML, so do it in the thread.
							
								String [] filenames = 
										resources.getStringArray(filesResID);
								
								String [] titles = 
										resources.getStringArray(titlesResID);
	
								String [] descriptions = 
										resources.getStringArray(descriptionsResID);
	
								String [] trackTypes = 
										resources.getStringArray(trackTypesResID);

								expandedPlaylist = expander.setTitle(srcPlaylist.getTitle())
			            				.setDescription(srcPlaylist.getDescription())
			            				.withTracks(filenames, 
												titles, 
			            						descriptions, 
												trackTypes)
			            				.build();
							}
						}
					}

					// Cancellation is tested before the result, so a playlist built after a cancel
					// is dropped.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before starting.
					}
					else if (expander != null && expander.isCancelled()) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistID);
					}					
					else if (expandedPlaylist != null) {

						setStatus(PlaylistStatus.EXPANDED);
						
						// Send broadcast of success expanding playlist.
							intent = new Intent();
							intent.setAction(PLAYLIST_EXPANDED);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set the flag so the app can get it right away
							// without waiting for the broadcast.
							currentPlaylist = expandedPlaylist;
							intent.putExtra(PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(intent);
							
							if (savePlaylist) {
								// Runs after the EXPANDED broadcast, so status moves on to SAVING
								// and then to SAVED or ERROR_SAVING.
								savePlaylist(expandedPlaylist, filename);
							}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistID);
					}
				}
				else {
					// Reached when no playlist has been loaded or set; the error carries no ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {					
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(FILENAME);

				savePlaylist(currentPlaylist, filename);	
			}			
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation already handled in onStartCommand();
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				
				// onStartCommand runs on the main thread before the intent is queued, so a cancel
				// reaches the task currently being handled instead of waiting behind it.
				cancelled = true;
				
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				
				// Intents still queued are not handled; the one in progress runs on until it
				// checks the cancel flags.
				stopSelf();
			}
		}
		
		// Also queues the intent, so ACTION_CANCEL reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
