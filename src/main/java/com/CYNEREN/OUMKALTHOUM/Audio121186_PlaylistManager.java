package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <b>An intent service to manage playlists.</b>
 * <p>
 * Load, save, expand or cancel actions can be performed on playlists.
 * </p>
 * <p>
 * The following response message broadcasts are sent after playlist management completion, whether it has been done correctly or not:
 * <ul> 
 *   <li> com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_LOADED : an intent to indicate the end of the load operation when it has been performed correctly.
 *   It includes an extra containing the playlist name. </li>
 *   <li> com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED : an intent to indicate the end of the load operation when it has not been performed correctly.
 *   It includes an extra containing an error status and another extra containing the playlist name. </li>
 *   <li> com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_EXPANDED : an intent to indicate the end of the expand operation when it has been performed correctly.
 *   It includes the playlist ID. </li>
 *   <li> com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_SAVED : an intent to indicate the end of the save operation when it has been performed correctly.
 *   It includes the file name to save the playlist. </li>
 *   <li> com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.ERROR : an intent to indicate an error occurred after a load, save or expand operation. It includes an extra containing an error status
 *   and, depending on which operation is requested, either the file name to save the playlist or the playlist ID. </li>
 * </ul>
 * Any connected activity must have a broadcast receiver to process these messages.
 * It will then be able to retrieve information about the operations that have been done.
 * </p>
 * @see PlaylistStore, PlaylistExpander
 *
 */
public class Audio121186_PlaylistManager extends IntentService {
	/**
	 * The volatile fields are written on the worker thread in onHandleIntent and read or changed
	 * on the main thread in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	
	// The one and only playlist
	private static Playlist currentPlaylist;
	
	/*************************************************************************************************************************************************************/
	// Constructor
	/*************************************************************************************************************************************************************/
	public Audio121186_PlaylistManager() {
		// The name given to IntentService names its worker thread, which handles intents one at a
		// time in arrival order.
		super("Audio121186_PlaylistManager");
	}

	/**********************************
	 * return the current playlist    *
	 **********************************/
	static Playlist getCurrentPlaylist() {
		// Static, so it outlives a single service instance and an activity can read it without the
		// service running.
		return currentPlaylist;
	}

	/****************************************
	 * loads the current playlist           *
	 * returns a playlist, otherwise null   *
	 ****************************************/
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		
		// A new store per load lets a CANCEL arriving in onStartCommand flag the read that is in
		// progress.
		store = new PlaylistStore();
		
		if(store!=null) {
			try {
				// The time is taken before the read, so time spent reading does not count toward
				// the age.
				long now = System.currentTimeMillis();
				
				store.load(this, filename);
				// On cancel no status is set here, so it stays LOADING for onHandleIntent to
				// report; a read error sets ERROR_LOADING.
				if(!store.isCancelled()) { // not cancelled
					if(store.hasFailed()) { // in error
						setStatus(PlaylistStatus.ERROR_LOADING);
					} else { // not in error
						// Example: with the default maxAge of 86,400,000 ms, a store 90,000,000 ms
						// old is STALE, and one dated in the future (negative age) is STALE too.
						long age = now - store.timestamp;
						
						// a non-positive maxAge disables the age check
						if((maxAge>0) && ((age<0) || (age>maxAge))) {
							setStatus(PlaylistStatus.STALE);			
						} else {
							result = store.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						}
					}
				}
			} catch(FileNotFoundException e2) {
				// This catch must come before the IOException one, since FileNotFoundException is
				// a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e1) {
				e1.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/****************************************************
	 * return the latest playlist manager status        *
	 * static to be called from activity without intent *
	 ****************************************************/
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// This preferences name must match the one in setStatus, or every read returns UNKNOWN.
		SharedPreferences prefs = context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager", Context.MODE_PRIVATE);
		
		if(prefs!=null) {
			if(prefs.contains("STATUS")) {
				// valueOf requires the stored text to be the exact name of a PlaylistStatus
				// constant.
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}
	
	/*********************************************************
	 * set the current playlist without using a load method  *
	 *********************************************************/
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/************************************
	 * saves the current playlist       *
	 ************************************/
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING.
		if((playlist!=null)&&(filename!=null)&&(!"".equals(filename))) {			
			// While the status is SAVING, onDestroy leaves the store running.
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistStore(playlist);
			
			if(store!=null) {
				try {
					store.save(this, filename);

					// Status is persisted before the broadcast, so a receiver calling readStatus
					// sees SAVED.
					setStatus(PlaylistStatus.SAVED);
					
					// send broadcast to activity
					Intent saved = new Intent();
					saved.setAction("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_SAVED");
					saved.addCategory(Intent.CATEGORY_DEFAULT);
					saved.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(saved);
					
					// Returning skips the error tail below, which runs only on bad arguments or an
					// IOException.
					return; // finished
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null); // by default PlaylistStatus is ERROR_SAVING
	}
	
	/*****************************************************************
	 * update the new manager status both internally and in prefs    *
	 *****************************************************************/
	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError and the NOT_LOADED intent read it.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager", Context.MODE_PRIVATE);
		
		if(prefs!=null) {
			Editor edit = prefs.edit();
			
			if(edit!=null) {
				edit.putString("STATUS", status.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows.
				edit.commit();
			}
		}
	}
	
	/************************************************************************************
	 * the current status indicates the type of error                                   *
	 * send a broadcast to the (potential) connected activity to inform it about error  *
	 ************************************************************************************/
	private void broadcastError(String filename, String id) {
		Intent error = new Intent();
		
		// only receivers declaring the category DEFAULT match this intent
		error.setAction("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// The status sent is whatever the field holds, so callers must call setStatus first.
		error.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
		if(filename!=null) {
			error.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
		}
		if(id!=null) {
			error.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		
		sendBroadcast(error);
	}
	
	/*************************************************************************************************************************************************************/
	// Static methods to be called from activity since the playlist manager may not be running
	/*************************************************************************************************************************************************************/
	/*
	 *  send status on request
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context)==PlaylistStatus.EXPANDING);
	}
	
	/*
	 *  is loading or expanding
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status==PlaylistStatus.LOADING) || (status==PlaylistStatus.EXPANDING);
	}
	
	/*
	 *  is saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status==PlaylistStatus.SAVING) || (status==PlaylistStatus.EXPANDING);
	}
	
	/*************************************************************************************************************************************************************/
	// Overrides to service methods
	/*************************************************************************************************************************************************************/
	@Override
	public void onCreate() {
	    super.onCreate();
	}
	
	/*
	 * stop running tasks 
	 */
	@Override
	public void onDestroy() {
		// saving is not interrupted
		if((status!=PlaylistStatus.SAVING)&&(store!=null)&&(store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		
		if((expander!=null)&&(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
			
	    super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread; a CANCEL has already been acted on in onStartCommand by the time
	 * it arrives here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent!=null) {
			String action = intent.getAction();
			
			// Load
			if("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted first so isLoadingOrExpanding is true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				
				// get the file name
				String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// 24 * 60 * 60 * 1000 = 86,400,000 ms; a zero or negative extra disables the age
				// check in loadPlaylist.
				long maxAge = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L*60L*60L*1000L); // 24 hours by default
				
				/* Gets a playlist */
				Playlist playlist = null;
				
				// A missing or empty name fails without touching the store; no FILENAME extra is
				// sent when it is null.
				if((filename==null)||"".equals(filename)) {
					// error initializing
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null); // by default PlaylistStatus is ERROR_LOADING
				} else {
					playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a cancel during the read wins
					// over a returned playlist.
					if(cancelled || ((store!=null)&&(store.isCancelled())) || ((expander!=null)&&(expander.isCancelled()))) {
						// cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null); // by default PlaylistStatus is CANCELLED_LOADING
					} else if(playlist!=null) {
						// not cancelled && playlist not null
						// send message to the connected activity to indicate the end of the load operation
						Intent loaded = new Intent();
						loaded.setAction("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loaded.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced only on success, and before the broadcast so receivers get it
						// from getCurrentPlaylist.
						currentPlaylist  = playlist;
						loaded.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(loaded);
					} else {
						Intent notLoaded = new Intent();
						notLoaded.setAction("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is whatever loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						notLoaded.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
						notLoaded.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoaded);
					}
				}
			}
			
			// Expand
			else if("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.action.EXPAND".equals(action)) {
				/* setStatus */
				setStatus(PlaylistStatus.EXPANDING);
				
				// input playlist base
				Playlist playlistBase = currentPlaylist;
				if(playlistBase!=null) {
					// The base id is kept so cancel and error broadcasts can name the playlist
					// when no expanded one exists.
					String id = playlistBase.getId();
					
					// string indexes
					int files_res_id = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_res_id = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions_res_id = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int track_types_res_id = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					// save after expanding
					// if filename is not empty then the caller may request a save operation after the expand operation
					String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A missing filename still reads the flag; savePlaylist then rejects the null
					// name with ERROR_SAVING.
					if(!("").equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					/* expand */
					Playlist playlist = null;
					
					// A cancel received before expanding starts skips creating a new expander.
					if(cancelled) {
						// cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistBase.getId()); // by default PlaylistStatus is CANCELLED_EXPANDING
					} else if(playlistBase!=null) {
						// no error at initialization
						Resources resources = getResources();
						if(resources!=null) {
							// Stored in the field before expand runs so onStartCommand and
							// onDestroy can cancel it from the main thread.
							expander = new PlaylistExpander(playlistBase.getId(), playlistBase.getName()); // new id and version are the initial ones
							if(expander!=null) {
								// a CANCEL that came before the expander was stored cancels it here
								if(cancelled) {
									expander.cancel();
								}
								// get strings from resources
								String[] files = resources.getStringArray(files_res_id);
								String[] titles = resources.getStringArray(titles_res_id);
								String[] descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);
								// expand
								playlist = expander.setTitle(playlistBase.getTitle()).setDescription(playlistBase.getDescription()).withTracks(playlistBase.getTracks()).withTracks(files, titles, descriptions, track_types).build();
							}
						}
					}
					
					/* end (expand) */
					if((status!=PlaylistStatus.CANCELLED_EXPANDING)&&(expander!=null)&&(expander.isCancelled())) {
						// cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id); // by default PlaylistStatus is CANCELLED_EXPANDING
					} else if((playlist!=null)) {
						// expand complete
						setStatus(PlaylistStatus.EXPANDED);
						// send message to the connected activity to indicate the end of the expand operation and that a playlist is ready to be displayed
						if(playlist!=null) {
							Intent expanded = new Intent();
							expanded.setAction("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers calling getCurrentPlaylist see
							// the expanded playlist.
							currentPlaylist = playlist;
							expanded.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(expanded);
						}
						// expand then save when requested
						if(saveAfterExpanding) {
							// The save runs after EXPANDED is broadcast, so the final persisted
							// status is SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
							
							// sendBroadcast triggered at the end of savePlaylist
						}
					} else if(status!=PlaylistStatus.CANCELLED_EXPANDING) {
						// error during expanding
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id); // by default, PlaylistStatus is ERROR_EXPANDING
					}
				} else {
					// no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null); // by default, PlaylistStatus is ERROR_EXPANDING
				}
			}
			
			// Save
			else if("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is persisted even when savePlaylist then rejects its arguments.
				setStatus(PlaylistStatus.SAVING);
				
				// Saves the static playlist; if none was loaded, expanded or set, this ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
			}
			
			// Cancel => already handled in onStartCommand
			else if("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.action.CANCEL".equals(action)) {
				
			}
		}
	}
	
	/** Handles a cancel request immediately, before the intent is queued
	 * for {@code onHandleIntent}
	 **/
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null) {
			String action = intent.getAction();
			// Cancel
			if("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.action.CANCEL".equals(action)) {
				// Runs on the main thread while onHandleIntent may still be working, hence the
				// volatile fields it writes.
				cancelled = true;
				
				if(store!=null) {
					store.state = TaskState.CANCELLED;
				}
				
				if(expander!=null) {
					expander.cancel();
				}
				
				// Stopping ends the service, and IntentService drops intents still queued behind
				// the current one.
				stopSelf();
			}
		}
		
		// super still queues the CANCEL intent, which onHandleIntent ignores.
		return super.onStartCommand(intent, flags, startId);
	}
}
