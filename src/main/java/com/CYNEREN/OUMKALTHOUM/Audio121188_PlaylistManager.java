package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>This {@link IntentService} is used to manage a {@code Playlist} instance.
 * All interaction with the {@code Playlist} instance is done
 * by sending a new {@code Intent} that defines what action the service
 * should perform and specifies the desired arguments.
 * The supported actions are LOAD, EXPAND, SAVE and CANCEL.</p>
 * 
 * @see PlaylistExpander
 * @see PlaylistStore 
 */
public class Audio121188_PlaylistManager extends IntentService {

	/**
	 * Static so the playlist outlives each service instance. It is replaced only by a successful
	 * LOAD or EXPAND, or by setPlaylist, and stays null until one of those runs.
	 */
	private static Playlist playlist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Once CANCEL sets this, it is never cleared in this instance, so LOAD and EXPAND intents
	 * still queued to it report cancellation.
	 */
	private volatile boolean cancelled ;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio121188_PlaylistManager() {
		super("Audio121188_PlaylistManager");
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	/**
	 * Called by the system to notify a Service that it is no longer used and is being removed.
	 * Cancels the running load and expand tasks.
	 * 
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// cancel the store task unless it is in the process of saving the playlist
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile. isPending() || playlistFile. isRunning()))
			playlistFile.state =  TaskState.CANCELLED ;

		// Unlike the store task, the expander is cancelled whatever the status is.
		if (expander != null && (expander. isPending() || expander. isRunning()))
			expander. cancel() ;

		super.onDestroy();
	}


	/**
	 * {@inheritDoc}
	 * 
	 * @see android.app.Service#onStartCommand(Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL must act here because onHandleIntent takes intents one at a time on a worker
		// thread. A CANCEL handled there would only run after the task it was meant to stop.
		if (intent != null) 
			if ("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.action.CANCEL". equals(intent.getAction())) {
				cancelled =  true ;
				if (playlistFile != null)
					playlistFile.state =  TaskState.CANCELLED ;
				if (expander != null) 
					expander. cancel() ;
				stopSelf();
			}
		// The CANCEL intent is still queued and reaches onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		boolean saveAfterExpanding = false ;


		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.action.LOAD". equals(action)) {	
				// load the playlist from file
				setStatus(PlaylistStatus.LOADING); 
				// The default max age is 1000*60*60*24 = 86,400,000 ms, which fits in an int
				// before widening to long. Zero or a negative value turns the age check off in
				// loadPlaylist.
				final String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// maximum age of the playlist file, default is 1 day, in milliseconds.
				final long maxAge = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000*60*60*24 ); 

				// if no filename provided
				if (filename == null || "". equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING); 
					broadcastError(filename, null );
				} else {
					// Blocks until the file is read. On failure it returns null and leaves the
					// reason in status (STALE, NOT_FOUND or ERROR_LOADING), which the
					// PLAYLIST_NOT_LOADED broadcast passes on.
					final Playlist newPlaylist = loadPlaylist(filename, maxAge) ;

					// exit if the service or one of its tasks has been cancelled
					if (cancelled || (playlistFile != null && playlistFile. isCancelled()) ||  (expander != null && expander. isCancelled())) {
						// The cancel check comes after loading, so a playlist read before CANCEL
						// arrived is discarded and the shared playlist is left as it was.
						setStatus(PlaylistStatus.CANCELLED_LOADING); 
						broadcastError(filename, null );
					} else {
						if (newPlaylist != null) {
							// Notify the receiver of the status of the loading of the playlist file. The Intent to broadcast includes an Intent extra 
							// that contains the name of the file that was loaded.
							if (newPlaylist != null) {
								final Intent fileLoadedIntent = new Intent();
								fileLoadedIntent. setAction("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_LOADED");
								fileLoadedIntent.addCategory(Intent. CATEGORY_DEFAULT);

								// The shared playlist is replaced only after a successful,
								// uncancelled load, and before the broadcast so receivers calling
								// getPlaylist see it. Every failure path keeps the previous one.
								playlist = newPlaylist ;
								fileLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(fileLoadedIntent);
							}
						} else {
							final Intent fileNotLoadedIntent = new Intent();
							fileNotLoadedIntent. setAction("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							fileNotLoadedIntent.addCategory(Intent. CATEGORY_DEFAULT);

							// Notify the receiver of the status. The Intent to broadcast includes an Intent extra 
							// that contains the status and the name of the file that was not loaded.
							fileNotLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name() );
							fileNotLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(fileNotLoadedIntent);
						}
					}
				}

			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.action.EXPAND". equals(action)) {	
				// expand the playlist with the string-array resources given in the intent
				setStatus(PlaylistStatus.EXPANDING); 
				// Works on a snapshot of the shared playlist, so a setPlaylist call during
				// expansion does not change the source mid-build.
				final Playlist oldPlaylist = playlist ;
				if (oldPlaylist != null) {
					final String oldPlaylistId = oldPlaylist. getId() ; 
					// All four resource IDs must be sent. The default 0 is not a valid resource
					// ID, and getStringArray then throws Resources.NotFoundException.
					final int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");

					// Only an empty filename turns saving off here. A null filename still lets the
					// flag through, and savePlaylist then reports ERROR_SAVING.
					if (!"". equals(filename)) 
						saveAfterExpanding = intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );

					Playlist newPlaylist = null ;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
						broadcastError(null, oldPlaylist. getId()  );
					} else	if (oldPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander (oldPlaylist. getId(), oldPlaylist. getTitle()) ;

							if (expander != null) {		
								// a CANCEL that came before the expander was stored cancels it here
								if (cancelled)
									expander.cancel();
								final String[] files = resources.getStringArray(filesResId) ;
								final String[] titles = resources.getStringArray(titlesResId) ;
								final String[] descriptions = resources.getStringArray(descriptionsResId) ;
								final String[] trackTypes = resources.getStringArray(trackTypesResId) ;

								newPlaylist = expander.withTracks(oldPlaylist.getTracks())
										.withTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// A CANCEL can arrive while build() runs, and checking the expander afterwards
					// drops that result instead of publishing it.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// the cancellation before expanding has already been reported
					} else if (expander != null && expander. isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
						broadcastError(null, oldPlaylistId );
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED); 

						// notify the receiver: the playlist has been expanded
						if (newPlaylist != null) {
							final Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent. setAction("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent. CATEGORY_DEFAULT);

							// Set before the broadcast is sent so receivers calling getPlaylist
							// see the expanded playlist.
							playlist = newPlaylist ;
							playlistExpandedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", newPlaylist. getId());
							sendBroadcast(playlistExpandedIntent);
						}

						// Saving runs after EXPANDED is broadcast, so receivers may see EXPANDED
						// followed by SAVED or an ERROR_SAVING error.
						if (saveAfterExpanding)
							savePlaylist(newPlaylist,  filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId );
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING); 
					broadcastError(null, null );
				}

			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.action.SAVE". equals(action)) {	
				// save the playlist to a file
				setStatus(PlaylistStatus.SAVING); 
				// A null shared playlist or a missing filename ends in ERROR_SAVING.
				savePlaylist(playlist,  intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.action.CANCEL". equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}


	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist newPlaylist = null ;
		playlistFile  = new PlaylistStore() ;
		if (playlistFile != null) {
			try {
				// The time is taken before load, so time spent reading does not count toward the
				// file's age.
				final long currentms = System. currentTimeMillis();

				playlistFile.load(this, filename);

				// go on only if loading was neither cancelled nor failed
				if(!playlistFile.isCancelled() && ! playlistFile.hasFailed()) {
					// test if the file is not too old
					final long ageOfFile = currentms - playlistFile.timestamp ;

					// A timestamp in the future also counts as stale. With maxAge 86,400,000, a
					// file saved 90,000,000 ms ago is STALE, and one saved 1,000 ms ago is FRESH.
					if (maxAge > 0 && (ageOfFile < 0 || ageOfFile > maxAge)) 
						setStatus(PlaylistStatus.STALE); 
					else {
						// FRESH is set only after readPlaylist returns. If it throws an
						// IOException, the catch below sets ERROR_LOADING instead.
						newPlaylist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH); 
					}
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught first because it is a subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND); 
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return newPlaylist ;
	}


	// save the playlist to file
	private void savePlaylist(Playlist newPlaylist, String filename) {
		if (newPlaylist != null && filename != null && !"". equals(filename)) {
			// SAVING is set before the store exists so onDestroy will not cancel this save.
			setStatus(PlaylistStatus.SAVING); 
			playlistFile = new PlaylistStore (newPlaylist);
			if (playlistFile == null) 
				return ;
			
			try{
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED); 
				final Intent fileSavedIntent = new Intent();
				fileSavedIntent. setAction("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_SAVED");
				fileSavedIntent.addCategory(Intent. CATEGORY_DEFAULT);
				fileSavedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(fileSavedIntent);
				return ;
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when an argument is missing or save throws. The error broadcast carries the
		// filename only when it is not null.
		setStatus(PlaylistStatus.ERROR_SAVING); 
		broadcastError(filename, null );
	}


	// write the new status in a <SharedPreferences>
	private void setStatus(PlaylistStatus status) {
		// The field is updated first because broadcastError reads it, so callers must set the
		// status before broadcasting an error.
		this.status = status;

		// Each manager class uses its own preferences file, so its status does not overwrite the
		// other's.
		final SharedPreferences sharedPreferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager", MODE_PRIVATE);
		if(sharedPreferences != null){
			final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if(sharedPreferencesEditor != null){
				sharedPreferencesEditor.putString("STATUS", status.name());
				// commit writes synchronously, so getStatus called right after sees the new value.
				// The value also outlives the process.
				sharedPreferencesEditor.commit();
			}
		}
	}


	// broadcast an error status
	private void  broadcastError(String filename, String playlistId ) {
		// Notify the receiver of the status. The Intent to broadcast includes an Intent extra 
		// that contains the status, the filename, and the playlistId.
		final Intent errorBroadcastIntent = new Intent();
		errorBroadcastIntent. setAction("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.ERROR");
		errorBroadcastIntent.addCategory(Intent. CATEGORY_DEFAULT);
		// This sends whatever status was last set, so callers set the failure status first.
		errorBroadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name() );
		if (filename != null) 
			errorBroadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			errorBroadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(errorBroadcastIntent);
	}


	/**
	 * @return true if this service is loading or expanding the playlist 
	 */
	static boolean isLoadingOrExpanding( ContextWrapper context ) {
		// These checks read the persisted status rather than a live task.
		final PlaylistStatus status = getStatus(context); 
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	/**
	 * @return true if this service is expanding the playlist 
	 */
	static boolean isExpanding( ContextWrapper context ) {
		final PlaylistStatus status = getStatus(context); 
		return status == PlaylistStatus.EXPANDING ;
	}


	/**
	 * @return true if this service is saving or expanding the playlist 
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context); 
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	/**
	 * Set the {@code playlist} instance to the input {@code newPlaylist}.
	 * 
	 * @param newPlaylist the new {@code playlist} instance.  
	 */
	static void setPlaylist(Playlist newPlaylist) {
		// This does not touch the persisted status or any running task. A running EXPAND may still
		// overwrite it when it finishes.
		playlist = newPlaylist ;
	}


	/**
	 * @return the current {@code playlist} instance. Returns null if the playlist is not loaded.  
	 */
	static Playlist getPlaylist() {
		return playlist ;
	}


	/**
	 * @return the current status of the playlist manager, as stored in its {@code SharedPreferences}. 
	 */
	static PlaylistStatus getStatus( ContextWrapper context ) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN ;

		final SharedPreferences sharedPreferences = context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager", MODE_PRIVATE);
		// Without the STATUS key, UNKNOWN is returned. valueOf throws IllegalArgumentException if
		// the stored name is not a PlaylistStatus constant, such as after a constant is renamed.
		if(sharedPreferences != null && sharedPreferences.contains("STATUS"))
			status = PlaylistStatus.valueOf(sharedPreferences.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ));
		return status ;
	}
}
