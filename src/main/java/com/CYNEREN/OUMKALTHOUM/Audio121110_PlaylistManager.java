/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a saved
 * playlist and rejects it when it is older than a maximum age. EXPAND adds tracks from
 * string-array resources to the current playlist and can save the result, and SAVE writes the
 * current playlist to a file. Each outcome is announced by broadcast, and a loaded or expanded
 * playlist goes into a static field that other code reads through getCurrentPlaylist. Every status
 * change is committed to private shared preferences so the static is* helpers can report progress,
 * and CANCEL is caught on the main thread in onStartCommand.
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

public class Audio121110_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance and is shared with getCurrentPlaylist and
	 * setCurrentPlaylist; onHandleIntent replaces it only after a successful load or expand.
	 */
	private static Playlist currentPlaylist = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore store = null;
	private volatile PlaylistExpander expander = null;
	/**
	 * Set by CANCEL in onStartCommand and checked by the worker between steps; nothing here clears
	 * it, so later intents handled by the same instance also see it.
	 */
	private volatile boolean cancelled = false;
	
	public Audio121110_PlaylistManager() {
		super("Audio121110_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Returns the playlist only when loading succeeds and the age check passes; otherwise returns
	 * null and leaves STALE, NOT_FOUND or ERROR_LOADING in status, or leaves status unchanged when
	 * the store was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist p = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (store.isCancelled() || store.hasFailed()) {
					// nothing loaded
					if (!store.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long age = now - store.timestamp;
					// A non-positive max age turns the check off. With 86400000 ms, a file stamped
					// 90000000 ms ago is STALE, and so is one stamped in the future, which gives a
					// negative age.
					if ( (maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis) ) ) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}

	static PlaylistStatus readStoredStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// valueOf throws IllegalArgumentException for any string that is not a constant
				// name; setStatus only ever writes name() values.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	private void savePlaylist(Playlist p, String filename) {
		if ( (p != null) && (filename != null) && ! "".equals(filename) ) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(p);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					final Intent PlaylistSavedIntent = new Intent();
					PlaylistSavedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_SAVED");
					PlaylistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					PlaylistSavedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(PlaylistSavedIntent);
					
					return;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		// exception thrown or params invalid
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);			
	}

	
	/**
	 * The field is set before the preference so a following broadcastError reports this status;
	 * commit writes synchronously, so readStoredStatus sees the value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("STATUS", status.name());
				prefsEdit.commit();
			}
		}
	}
	
	/**
	 * The store parameter is a filename; each optional extra is added only when non-null, and
	 * STATUS is taken from the field, so callers set the status first.
	 */
	private void broadcastError(String store, String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	errorIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
    	if (store != null) {
        	errorIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", store);
    	}
    	if (playlistId != null) {
        	errorIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    	}
		this.sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStoredStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving; an expand can end with a save
	 * when SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStoredStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStoredStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// cancel any on-going task
		if (status != PlaylistStatus.SAVING) {
			// The store is left alone while status is SAVING, so destroying the service does not
			// cut off a running save.
			if ( (store != null) && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if ( (expander != null) && ( expander.isPending() || expander.isRunning() ) ) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
			    final String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms when the extra is absent; 0 or less disables the age
				// check.
				long maxAge = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // 24 hours
			    if ( (filename != null) && ! "".equals(filename)) {
			    	final Playlist p = loadPlaylist(filename, maxAge);
			    	// Covers three cancel sources: the flag from onStartCommand, this load's
			    	// store, and an expander left by an earlier EXPAND on this instance.
			    	if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled()) ) {
			    		setStatus(PlaylistStatus.CANCELLED_LOADING);
			    		broadcastError(filename, null);
			    	} else if (p != null) {
			    		if (p != null) {
			    			// notify playlist was loaded
							final Intent PlaylistLoadedIntent = new Intent();
							PlaylistLoadedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_LOADED");
							PlaylistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending, so receivers of PLAYLIST_LOADED can read it
							// through getCurrentPlaylist.
							currentPlaylist = p;
				    		PlaylistLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(PlaylistLoadedIntent);
			    		}
			    	} else {
			    		final Intent PlaylistNotLoadedIntent = new Intent();
			    		PlaylistNotLoadedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			    		PlaylistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    		// The status is whatever loadPlaylist left: STALE, NOT_FOUND,
			    		// or ERROR_LOADING.
			    		PlaylistNotLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
			    		PlaylistNotLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
			    		this.sendBroadcast(PlaylistNotLoadedIntent);
			    	}
			    } else {
					setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(filename, null);
			    }
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on whatever a previous LOAD, EXPAND or setCurrentPlaylist left; with no
				// playlist the job ends in ERROR_EXPANDING with no id.
				Playlist p = currentPlaylist;
				if (p != null) {
					// Captured because p is later reassigned or nulled, so error broadcasts still
					// name the original playlist.
					final String expandedId = p.getId();
					
					final int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String store = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"); // save filename
					boolean saveAfterExpand = false;
					// Only an empty string skips the flag; a null filename still reads it, and
					// savePlaylist then rejects the null with ERROR_SAVING.
					if (! "".equals(store)) {
						saveAfterExpand = intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					if ( cancelled ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						p = null;
					} else if (p != null) {
						final Resources r = getResources();
						if (r != null) {
							expander = new PlaylistExpander(p.getId(), p.getName());
							if (expander != null) {
								// A CANCEL that came after the check above missed this new expander.
								if (cancelled) {
									expander.cancel();
								}
								final String[] files = r.getStringArray(filesResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r.getStringArray(descriptionsResId);
								final String[] types = r.getStringArray(typesResId);

								p = expander.withTracks(p.getTracks()).setDescription(p.getDescription()).withTracks(files, titles, descriptions, types ).build();
							} else {
								p = null;
							}
						} else {
							p = null;
						}
					}

					// Catches a cancel that reached the expander during the build; the status test
					// avoids a second broadcast after the early cancel branch has already
					// reported.
					if ( (status != PlaylistStatus.CANCELLED_EXPANDING) && (expander != null) && expander.isCancelled() ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedId);
					} else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// notify playlist was expanded
						if (p != null) {
							final Intent PlaylistExpandedIntent = new Intent();
							PlaylistExpandedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							PlaylistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = p;
							PlaylistExpandedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", p.getId());
							this.sendBroadcast(PlaylistExpandedIntent);
						}
						// Runs on the same worker thread, so SAVED or ERROR_SAVING replaces
						// EXPANDED in the stored status.
						if (saveAfterExpand) {
							savePlaylist(p, store);
						}
					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandedId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String store = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, store);
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.action.CANCEL".equals(action)) {
				// do nothing - cancelling is handled in onStartCommand
			}			
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so CANCEL can reach a job
			// that is still running on the worker.
			if ("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		// super still queues the CANCEL intent, which onHandleIntent ignores.
		return super.onStartCommand(intent, flags, startId);
	}

}
