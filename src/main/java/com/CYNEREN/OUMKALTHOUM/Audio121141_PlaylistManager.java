/*
 * Serves LOAD, EXPAND and SAVE intents for a playlist on a worker thread, one at a time,
 * announcing each result by broadcast. LOAD reads a file through a PlaylistStore and rejects it if
 * too old, EXPAND merges the current playlist's tracks with tracks from string-array resources
 * through a PlaylistExpander, and SAVE writes the current playlist. A static field holds the
 * playlist between requests and service instances. Every setStatus call commits the status to
 * private shared preferences for the static is* queries, and onStartCommand intercepts CANCEL so
 * it can stop running work.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121141_PlaylistManager extends IntentService {

// Instance variables
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These task objects are set on the worker thread and read from onStartCommand and onDestroy
	 * on the main thread, hence volatile; each keeps its last value once its task ends.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Once a CANCEL sets this, nothing here clears it, so each later LOAD or EXPAND in this
	 * instance ends in its cancelled branch.
	 */
	private volatile boolean cancelled;
// Static variable
	private static Playlist currentPlaylist;

	public Audio121141_PlaylistManager() {
		// The string names the IntentService worker thread.
		super("Audio121141_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		// Static so the playlist survives the service instance, which IntentService stops when no
		// intents remain.
		return currentPlaylist;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		// Reads the status from shared preferences, not the field, so callers need no service
		// reference; no STATUS key means UNKNOWN, and a stored string matching no PlaylistStatus
		// constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences status = context.getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager", MODE_PRIVATE);
		if (status != null) {
			String sval = status.contains("STATUS") ? status.getString("STATUS", PlaylistStatus.UNKNOWN.name()) : PlaylistStatus.UNKNOWN.name();
			result = PlaylistStatus.valueOf(sval);
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		// Example: a persisted LOADING makes isLoadingOrExpanding true and the other two false,
		// while EXPANDING satisfies all three.
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	private void setStatus(PlaylistStatus newStatus) {
		// The field is written before the preferences because broadcastError reads the field;
		// commit() blocks until stored, so readStatus sees the value at once.
		status = newStatus;
		// Store status in shared preferences
		SharedPreferences statusPref = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager", MODE_PRIVATE);
		if (statusPref != null) {
			SharedPreferences.Editor statusPrefEditor = statusPref.edit();
			if (statusPrefEditor != null) {
				statusPrefEditor.putString("STATUS", newStatus.name());
				statusPrefEditor.commit();
			}
		}
	}

	/**
	 * Gives null on any failure, on staleness, or when the store reports cancelled or failed. A
	 * cancelled store sets no status here; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		// Try and load playlist from file 'filename'
		store = new PlaylistStore();
		if (store != null) {
			long now = 0;
			try {
				// The clock is read before loading, so the age counts from the start of the load.
				now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed()) {
					long build_time = store.timestamp;
					long age = now - build_time;
					// Example: with the default 86400000 ms limit, a file built 3600000 ms ago is
					// FRESH and one built 100000000 ms ago is STALE; a limit of zero or less
					// accepts any age, and a negative age counts as stale.
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Without a playlist or a non-empty filename, or if save throws IOException, the method
		// ends at ERROR_SAVING with an ERROR broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Putting the new store in the field lets CANCEL reach it, and onDestroy skips it
			// while the status is SAVING.
			store = new PlaylistStore(playlist);
			if (store == null)
				return ;
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast that playlist saved
				Intent local = new Intent();
				local.setAction("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_SAVED");
				local.addCategory(Intent.CATEGORY_DEFAULT);
				local.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(local);
				// The early return keeps a successful save out of the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastError(String filename, String playlist_id) {
		// Broadcast current status as an error
		Intent local = new Intent();
		local.setAction("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.ERROR");
		local.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra comes from the field, so each caller sets a failure status before
		// calling this.
		local.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			local.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
		if (playlist_id != null)
			local.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		sendBroadcast(local);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Check to see whether doing anything, if so stop!
		if (status != PlaylistStatus.SAVING) {
			// A store is cancelled only when pending or running and the status is not SAVING,
			// whereas the expander is cancelled whatever the status.
			if (store != null && (store.isPending() || store.isRunning()))
				store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread before each intent is queued, so CANCEL takes effect during a
		// running task. The intent still goes to super and is queued, where onHandleIntent does
		// nothing with it.
		if (intent != null && "com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (store != null)
				store.state = TaskState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Based on action specified by intent, do something (hopefully) useful
		if (intent != null) {
			// IntentService handles intents serially on one worker thread, so requests here never
			// run at once.
			final String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.action.LOAD".equals(action)) {
				// Persisting LOADING first makes isLoadingOrExpanding true even before the
				// filename is validated.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				long maxAgeMillis = intent.getLongExtra(
						"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					// Any cancellation, whether the service flag, the store, or an expander left
					// from an earlier EXPAND, discards the loaded playlist and sets
					// CANCELLED_LOADING.
					Playlist p = loadPlaylist(filename, maxAgeMillis);
					// Only report the loaded playlist if nothing was cancelled
					if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
						// Did not CANCEL
						if (p != null) {
							if (p != null) {
								// Broadcast that new playlist file loaded
								Intent local = new Intent();
								local.setAction("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_LOADED");
								local.addCategory(Intent.CATEGORY_DEFAULT);
								// The static is updated before the broadcast, so receivers reading
								// getCurrentPlaylist see the loaded playlist.
								currentPlaylist = p;
								local.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(local);
							}
						} else {
							// Broadcast that no new playlist file loaded
							Intent local = new Intent();
							local.setAction("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							local.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries STALE, NOT_FOUND or ERROR_LOADING.
							local.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
							local.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(local);
						}
					} else {
						// CANCELLED, so broadcast error
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// No filename given, so broadcast error
					setStatus(PlaylistStatus.ERROR_LOADING);
					// A null or empty filename lands here; if null, the ERROR broadcast carries no
					// FILENAME.
					broadcastError(filename, null);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// One read of the static keeps this expansion on one playlist if
				// setCurrentPlaylist is called during it.
				Playlist playlist = currentPlaylist;
				Playlist result = null;
				if (playlist != null) {
					String playlist_id = playlist.getId();
					// Each missing resource extra defaults to 0, and getStringArray throws
					// Resources.NotFoundException for an ID that names no string array.
					int files_res_id = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_res_id = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
							0);
					int descriptions_res_id = intent.getIntExtra(
							"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int track_type_res_id = intent.getIntExtra(
							"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent
							.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
					// An empty filename disables saving; a null filename passes, and savePlaylist
					// then reports ERROR_SAVING.
					boolean save_after_loading = !"".equals(filename)
							&& intent.getBooleanExtra(
									"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// Do not expand if the service was already cancelled
					final boolean expandAttempted = !cancelled;
					// expandAttempted records the flag at this moment, so a CANCEL arriving later
					// is judged through the expander below, not through this branch.
					if (expandAttempted) {
						if (playlist != null) {
							Resources res = getResources();
							if (res != null) {
								// The expander goes into the field before build so a CANCEL during
								// build can reach it from onStartCommand.
								expander = new PlaylistExpander(playlist.getId(),
										playlist.getName());
								if (expander != null) {
									// A CANCEL that came before the expander was stored cancels it here
									if (cancelled) {
										expander.cancel();
									}
									String files[] = res.getStringArray(files_res_id);
									String titles[] = res.getStringArray(titles_res_id);
									String descriptions[] = res
											.getStringArray(descriptions_res_id);
									String track_type[] = res.getStringArray(track_type_res_id);
									// The current playlist's tracks go to the builder before those
									// made from the four resource arrays.
									result = expander.setDescription(playlist.getDescription())
											.withTracks(playlist.getTracks())
											.withTracks(files, titles, descriptions, track_type)
											.build();
								}
							}
						}
					} else {
						// Cancelled before expansion started, so not
						// attempting to expand
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					}
					// Keying on expandAttempted rather than the status keeps the cancellation
					// above from being broadcast twice.
					if (!expandAttempted) {
						// Cancellation before expansion was already reported above
					} else if (expander != null && expander.isCancelled()) {
						// CANCELLED, so broadcast error
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else {
						// Did not CANCEL
						if (result != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (result != null) {
								// Broadcast that new playlist expanded
								Intent local = new Intent();
								local.setAction("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								local.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist becomes the static one before receivers
								// get its ID.
								currentPlaylist = result;
								local.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", result.getId());
								sendBroadcast(local);
							}
							if (save_after_loading) {
								// After this the status is SAVED or ERROR_SAVING, not EXPANDED.
								savePlaylist(result, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlist_id);
						}
					}
				} else {
					// No playlist to expand, so broadcast error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// No current playlist, so the ERROR broadcast has no filename or playlist ID.
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// Saves the static playlist as it stands now, from an earlier LOAD or EXPAND or
				// from setCurrentPlaylist.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled above in onStartCommand. Nothing to do here
			} else {
				// Really shouldn't get here, but just in case do nothing!
			}
		}
	}
}
