/*
 * Handles playlist work for its own set of action names and its own preference file. LOAD, EXPAND
 * and SAVE intents run one at a time on the IntentService worker thread and each ends in a
 * broadcast that names the outcome. A LOAD reads a file through PlaylistStore and keeps it only
 * when it is young enough, an EXPAND combines the current playlist with four string-array
 * resources and may save the result, and a SAVE writes the current playlist. The static
 * currentPlaylist links these steps, so EXPAND and SAVE rely on an earlier load, expand or
 * setCurrentPlaylist. Status is mirrored into shared preferences for the static query helpers, and
 * CANCEL is handled on the main thread in onStartCommand by flagging volatile fields the worker
 * reads.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

//-----------------------------------------
//
//	Class		Audio121195_PlaylistManager
//
//	Add as service in manifest file.
//	Intent actions: LOAD, EXPAND, SAVE, CANCEL.
//
//-----------------------------------------
public class Audio121195_PlaylistManager extends IntentService {

	/**
	 * This name is given to the worker thread that runs onHandleIntent.
	 */
	public Audio121195_PlaylistManager() {
		super("Audio121195_PlaylistManager");
	}

	// DATA
	
	static private Playlist currentPlaylist = null;				

	/**
	 * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
	 * on the main thread; fileStore and expander expose the running task to cancellation.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Only a CANCEL sets this and nothing clears it, so each LOAD or EXPAND handled afterward by
	 * this instance ends as cancelled.
	 */
	private volatile boolean cancelled = false;
	/**
	 * The latest status given to setStatus, read when building error and NOT_LOADED broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	
	// ACCESS
	
	static Playlist getCurrentPlaylist() {
		
		// Static, so the playlist survives between service instances; it stays null until a
		// playlist is loaded, expanded or set.
		return currentPlaylist;
	}
	
	// LOAD
	
	private Playlist loadPlaylist( final String filename, final long maxAge ) {
		
		// Returns null unless the file loads and is fresh. Status becomes FRESH, STALE, NOT_FOUND
		// or ERROR_LOADING, and stays unchanged if the store reports cancelled.
		Playlist playlist = null;
		
		// Stored in the field before loading so a CANCEL or onDestroy can mark it cancelled
		// mid-read.
		fileStore = new PlaylistStore();

		if (fileStore != null) {

			try {
				// Taking the time before load means a slow read does not make the file look older.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (false == fileStore.isCancelled() && fileStore.hasFailed() == false) {
					long age = now - fileStore.timestamp;
					// Age checking is off when maxAge is zero or less, and a future timestamp
					// counts as stale; for example maxAge 3600000 and a file written two hours ago
					// give age 7200000, so STALE and no playlist.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);						
					}
					else {
						// The playlist is taken from the store only on this fresh path.
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);						
					}
				}
				else if (fileStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	
	// PLAYLIST STATUS
	
	static PlaylistStatus getStoredStatus(ContextWrapper context) {		
		
		// Without a stored value the answer is UNKNOWN.
		PlaylistStatus status = PlaylistStatus.UNKNOWN; 
		final String KEY = "STATUS";

		// Reads the preference file and key that setStatus writes, letting any context query
		// progress.
		SharedPreferences pref = context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager", Context.MODE_PRIVATE);
		if (pref != null && pref.contains(KEY)) {
			// An unrecognised stored name makes valueOf throw IllegalArgumentException.
			status = PlaylistStatus.valueOf(pref.getString(KEY, PlaylistStatus.UNKNOWN.name())); 
		}
		
		return status;
	}
	
	/**
	 * Sets the playlist that the next EXPAND uses as its template or the next SAVE writes.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		
		currentPlaylist = playlist;
	}
	
	private void setStatus(PlaylistStatus status) {
		
		final String KEY = "STATUS";
		
		// Updated first so broadcasts built after this call report the new value.
		this.status = status;		
		
		SharedPreferences pref = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager", Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {					
				edit.putString(KEY, status.name());
				// commit is synchronous, so the stored status matches before any broadcast that
				// follows.
				edit.commit();
			}			
		}		
	}
	
	/**
	 * The status extra is taken from the field, so callers set status first; filename and playlist
	 * id appear only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction( "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.ERROR" ); 
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
	        broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);        	
        }
        if (playlistId != null) {
	        broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistId);        	
        }
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Based on the stored status, so these reflect the last recorded step from any component, not
	 * whether work is running now.
	 */
	static boolean isExpanding(ContextWrapper context) {
		
		return getStoredStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = getStoredStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = getStoredStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	

	// SAVE
	
	private void savePlaylist( final Playlist playlist, final String filename ) {

		// Missing playlist or null or empty filename goes to the error path, giving ERROR_SAVING
		// and an ERROR broadcast.
		if (playlist != null && filename != null && false == "".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			// Held in the field, but onDestroy does not cancel it while status is SAVING.
			fileStore = new PlaylistStore(playlist);

			if (fileStore != null) {
				
				try {
					fileStore.save(this, filename); 
					// Reached only if save did not throw; an IOException skips to the error path.
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction( "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_SAVED" );
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		// Save error.
		setStatus(PlaylistStatus.ERROR_SAVING);
		// A null filename here just leaves the filename extra out.
		broadcastError(filename, null);
	}

	
	// INTENT SERVICE
	
	@Override
	public void onCreate() {
	
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		// A store is not cancelled during SAVING so a write in progress can complete.
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null && (fileStore.isRunning() || fileStore.isPending())) {
				fileStore.state = TaskState.CANCELLED;
			}
		}

		// Cancels only an expander that is still running or pending.
		if (expander != null && (expander.isRunning()|| expander.isPending())) {
			expander.cancel();
		}
	
		super.onDestroy();
	}
	
	
	@Override
	protected void onHandleIntent(Intent workIntent) {
		
		if (workIntent != null) {
			
			String action = workIntent.getAction();
		
			// LOAD
			
			if ( "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.action.LOAD".equals( action )) {
				
				// Recorded before validation, so a bad filename goes from LOADING to
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
					
				String filename = workIntent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// Default maximum age: one day.
				long maxAge = workIntent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename != null && false == "".equals(filename)) {
		
					Playlist playlist = loadPlaylist( filename, maxAge );
					
					// Checked after the load returns, so cancellation overrides a successful read
					// and the playlist is discarded.
					if (cancelled 
							|| (fileStore != null && fileStore.isCancelled()) 
							|| (expander != null && expander.isCancelled()))  {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
			                broadcastIntent.setAction( "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                // Set before the broadcast so receivers reading getCurrentPlaylist get
			                // this playlist.
			                currentPlaylist = playlist;
			                broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						// Reached for STALE, NOT_FOUND and ERROR_LOADING; the status extra tells
						// receivers which.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction( "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);							
						broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
		                broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else {
					// Null or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			
			// EXPAND
			
			else if ( "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.action.EXPAND".equals( action )) {
				
				setStatus(PlaylistStatus.EXPANDING);

				// One read of the static field, so changes made during expansion do not affect
				// this template.
				Playlist playlistTemplate = currentPlaylist;
				
				if (playlistTemplate != null) {
					String playlistId = playlistTemplate.getId();
					Playlist playlist = null;
					// These ids are passed directly to getStringArray and must each name a
					// string-array resource.
					int filesResId = workIntent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = workIntent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = workIntent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int tracktypesResId = workIntent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = workIntent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
					// Only an empty filename disables saving; a null filename with the save extra
					// set still leads to a save attempt that ends in ERROR_SAVING.
					boolean save = ("".equals(filename) == false && workIntent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					// Returns early, before any resources are read, when a CANCEL has already
					// arrived.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistTemplate.getId());					
					}
					else if (playlistTemplate != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlistTemplate.getId(), playlistTemplate.getName());
							if (expander != null) {
								// A CANCEL that came before the expander was stored cancels it here
								if (cancelled) {
									expander.cancel();
								}
								
								final String[] filenames = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] tracktypes = res.getStringArray(tracktypesResId);
								
										
								// Builds with the template description and the arrays in the order
								// files, titles, descriptions, track types.
								playlist = expander.setDescription(playlistTemplate.getDescription())
										.withTracks(filenames, titles, descriptions, tracktypes)
										.build();
							}
						}			
					}
					
					// Skipped when the early branch already reported a cancel; otherwise catches a
					// CANCEL that hit the expander during build.
					if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);						
						broadcastError(null, playlistId);					
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
			                broadcastIntent.setAction( "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                // The expanded playlist becomes current before broadcasting, and the
			                // save below uses it.
			                currentPlaylist = playlist;
			                broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
	
						// Saving follows in the same call, so after PLAYLIST_EXPANDED comes a
						// PLAYLIST_SAVED or ERROR broadcast.
						if (save) {
							savePlaylist(playlist, filename);
						}
					}
					else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);						
						broadcastError(null, playlistId);						
					}
				}
				else {
					// With no template there is no playlist id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);					
					broadcastError(null, null);					
				}
			}
	
		
			// SAVE
			
			else if ( "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.action.SAVE".equals( action )) {
				
				setStatus(PlaylistStatus.SAVING);
	
				// The playlist current at this moment is saved; if it is null the save reports
				// ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = workIntent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			
			
			// CANCEL
	
			else if ( "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.action.CANCEL".equals( action )) {
				
				// Handled in onStartCommand.
			}
		}
	}
	
	
	// START COMMAND
	
	public int onStartCommand(Intent intent, int flags, int startId) {		
		
		if (intent != null) {
			// Runs on the main thread ahead of the worker queue, so a CANCEL reaches a load or
			// expansion already in progress.
			if ( "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.action.CANCEL".equals( intent.getAction() )) {

				cancelled = true;

				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				// Stopping the service triggers onDestroy, which makes a further cancellation
				// pass.
				stopSelf();		
			}
		}

		// The CANCEL is still queued, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
