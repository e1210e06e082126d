/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome with a broadcast. A LOAD reads a stored playlist through PlaylistStore and
 * rejects it if it is older than a maximum age. A loaded playlist is kept in a static current
 * playlist, which EXPAND and SAVE then use. EXPAND merges that playlist with tracks named by four
 * string-array resources through PlaylistExpander and can save the result. Each step writes a
 * PlaylistStatus both to a field and to private SharedPreferences, so other components can poll it
 * through the static readers. A CANCEL is caught in onStartCommand on the main thread, so it can
 * flag a request that the worker is still running.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121158_PlaylistManager extends IntentService {
	
	/**
	 * Preferences file that holds the status; its name is specific to this class, so each manager
	 * class keeps a separate status.
	 */
	public static final String PREFS_NAME = "com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager";
	public static final String PREF_STATUS = "STATUS";
	
	/**
	 * Action and broadcast strings carry this class's own prefix, so intents meant for another
	 * manager class are not matched here.
	 */
	public static final String ACTION_LOAD = "com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.action.CANCEL";
	/**
	 * Extra keys carry no class-specific prefix, so senders and receivers use the same keys for
	 * every manager class.
	 */
	public static final String EXTRA_FILENAME = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS";
	
	public static final String BROADCAST_PLAYLIST_LOADED = "com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Static, so it outlives the service instance. A successful LOAD or EXPAND replaces it, EXPAND
	 * and SAVE read it, and callers reach it through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	
	public Audio121158_PlaylistManager() {
		super("Audio121158_PlaylistManager");
	}
	
	/**
	 * Mirrors the last value written by updateStatus. broadcastError and the NOT_LOADED broadcast
	 * send its name, so receivers learn why a request ended.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread by onStartCommand and read by the worker, hence volatile. Nothing
	 * in this class resets it, so later LOAD and EXPAND requests handled by the same instance also
	 * report cancellation.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Holds the most recent load or save task so that CANCEL and onDestroy can reach it while it
	 * runs.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A running save is left alone, so a write that is under way is not cut off. A load is
		// stopped by setting its state directly.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending() == true)) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending() == true)) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Dispatches on the action string. Each branch sets a status first, does the work, then sends
	 * exactly one outcome broadcast, except for a save chained after an expand, which sends its
	 * own as well.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// When the extra is missing this defaults to one day, 86,400,000 ms.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				
				Playlist plist = null;
				// A null or empty filename skips loading and is reported as ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					plist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so even a playlist that loaded
					// completely is dropped and reported as CANCELLED_LOADING once a CANCEL has
					// arrived.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (plist != null) {
							// Send BROADCAST_PLAYLIST_LOADED.
							if (plist != null) {
								Intent i = new Intent();
								i.setAction(BROADCAST_PLAYLIST_LOADED);
								i.addCategory(Intent.CATEGORY_DEFAULT);

								currentPlaylist = plist;
								
								i.putExtra(EXTRA_FILENAME, filename);
								
								sendBroadcast(i);
							}
						} else {
							// Send BROADCAST_PLAYLIST_NOT_LOADED.
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);

							// The status is whatever loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING.
							i.putExtra(EXTRA_STATUS, status.name());
							
							i.putExtra(EXTRA_FILENAME, filename);
							
							sendBroadcast(i);
						}
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);

				// Needs a playlist from an earlier LOAD or from setCurrentPlaylist. Without one,
				// the else branch reports ERROR_EXPANDING with neither a filename nor an id.
				Playlist plist = currentPlaylist;
				if (plist != null) {
					String playlistId = plist.getId();

					// Any resource id left out of the intent stays 0 here and is then passed on to
					// getStringArray.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// For a null filename, !"".equals(null) is true, so the extra is still read.
					// If it is true, savePlaylist then rejects the null name with ERROR_SAVING. An
					// empty filename always gives false.
					boolean shouldBeSaved = (!"".equals(filename)) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

					Playlist playlist = null;
					
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plist.getId());
					} else if (plist != null) {
						Resources resources = getResources();

						if (resources != null) {
							expander = new PlaylistExpander(plist.getId(), plist.getName());
							if (expander != null) {
								// A CANCEL that came before the expander was stored cancels it here
								if (cancelled) {
									expander.cancel();
								}
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// The order of calls sets the track order: the current playlist's
								// tracks first, then its description, then the tracks built from
								// the four resource arrays.
								playlist = expander
									.withTracks(plist.getTracks())
									.setDescription(plist.getDescription())
									.withTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}

					// The checks run in order: cancellation already reported, expander cancelled
					// during the build, a playlist built, and otherwise a failure.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancel came before the expansion started and was reported above.
					} else if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						
						// Send BROADCAST_PLAYLIST_EXPANDED.
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);

							// The expanded playlist replaces the current one before the broadcast,
							// so a receiver that calls getCurrentPlaylist sees the new tracks.
							currentPlaylist = playlist;
							
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							
							sendBroadcast(i);
						}
						
						// The save runs after the EXPANDED broadcast, so listeners get that
						// broadcast and then a separate SAVED or ERROR broadcast.
						if (shouldBeSaved) {
							savePlaylist(playlist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistId);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is recorded before savePlaylist checks its arguments, so a missing
				// current playlist still shows SAVING briefly before ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				
				Playlist plist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(plist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread when the intent arrives, before it is queued for the worker. This
	 * lets CANCEL take effect while an earlier request is still in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				// Try to deal with a load immediately in progress.
				if (storage != null) {
					// This sets the state of whichever task was created last, which can be a load
					// or a save.
					storage.state = TaskState.CANCELLED;
				}
				
				// Try to deal with an expansion immediately in progress.
				if (expander != null) {
					expander.cancel();
				}
				
				// In any case, let's be done with being active.
				stopSelf();
			}
		}
		
		// The superclass queues every intent, CANCEL included, and onHandleIntent does nothing for
		// CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. A stored name that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		 
	    // Retrieve the values.
	    SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    if (prefs != null) {
		    if (prefs.contains(PREF_STATUS)) {
		    	result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		    }
	    }
	    
	    return result;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		boolean result = false;
		
		PlaylistStatus status = readStatus(wrapper);
		result = (status == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		boolean result = false;
		
		PlaylistStatus status = readStatus(wrapper);
		result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
		
		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {		
		boolean result = false;
		
		PlaylistStatus status = readStatus(wrapper);
		// Like the other readers, this reads the stored status, so it reflects the worker's last
		// update and not a field of any live instance.
		result = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
		
		return result;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets callers supply the playlist that the next EXPAND or SAVE works on.
	 */
	static void setCurrentPlaylist(Playlist plist) {
		currentPlaylist = plist;
	}
	
	/**
	 * Always sends the current status. The filename and playlist id are added only when they are
	 * non-null, so receivers have to allow for either extra being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);

		i.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		sendBroadcast(i);
	}

	/**
	 * commit writes synchronously, so the status is stored before the worker moves on and
	 * readStatus in other components can see it.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		
		// Retrieve the editor to edit the shared preferences.
	    SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    if (prefs != null) {
		    SharedPreferences.Editor editor = prefs.edit();
		    if (editor != null) {
			    editor.putString(PREF_STATUS, status.name());
	
			    // Commit the edits!
			    editor.commit();
		    }
	    }
	}

	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;

		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// The clock is read before loading, so the age is measured from when the request
				// started.
				long now = System.currentTimeMillis();
				
				storage.load(this, filename);
				if (storage.isCancelled() || storage.hasFailed() == true) {
					// Loading did not complete; nothing to return.
					updateStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// With the default maxAge, now = 1,000,000,000 and timestamp = 900,000,000
					// give an age of 100,000,000, which exceeds 86,400,000, so the result is STALE
					// and null is returned. A timestamp later than now also counts as stale.
					long age = now - storage.timestamp;
					// A non-positive maximum age disables the staleness check.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						result = storage.getPlaylist(this);

						updateStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before IOException because it is a subclass; in
				// the other order this catch would be unreachable.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}

	/**
	 * Saves only with a playlist and a non-empty filename. Any other input, or an IOException,
	 * ends at ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			
			storage = new PlaylistStore(playlist);
			if (storage == null) {
				return;
			}
			
			try {
				storage.save(this, filename);
				
				// SAVED is set only after save returns without throwing. The return after the
				// broadcast keeps the error path below from running.
				updateStatus(PlaylistStatus.SAVED);
				
				// Send BROADCAST_PLAYLIST_SAVED.
				Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_SAVED);
				i.addCategory(Intent.CATEGORY_DEFAULT);

				i.putExtra(EXTRA_FILENAME, filename);
				
				sendBroadcast(i);
	
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached when the arguments were rejected or the write threw.
		updateStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(filename, null);
}
}
