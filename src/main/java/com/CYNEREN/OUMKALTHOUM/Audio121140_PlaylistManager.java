/*
 * Runs playlist requests on a background worker thread, one intent at a time, and reports each
 * outcome by broadcast. onHandleIntent dispatches on the action: LOAD reads a file through a
 * PlaylistStore and checks its age, EXPAND builds a new playlist from the current one plus
 * string-array resources through a PlaylistExpander, and SAVE writes the current playlist. The
 * result lives in a static field shared with other code through static accessors. Each setStatus
 * call commits the status to private shared preferences so the static is* queries can read
 * progress, while CANCEL is caught in onStartCommand to reach running work.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121140_PlaylistManager extends IntentService {

// Instance variables
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The worker thread sets store and expander, and onStartCommand and onDestroy read them on the
	 * main thread, hence volatile; each keeps the latest task object after that task ends, until
	 * the next one replaces it.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL and never reset here, so every later LOAD or EXPAND handled by this service
	 * instance takes its cancelled path.
	 */
	private volatile boolean cancelled;
// Static variable
	private static Playlist currentPlaylist;

	public Audio121140_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio121140_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		// Static so the playlist outlives the service instance, which IntentService stops once its
		// queue is empty.
		return currentPlaylist;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		// Reads the persisted status rather than the field, so it works without a reference to the
		// running service; a missing STATUS key gives UNKNOWN, and a stored name that is not a
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences status = context.getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager", MODE_PRIVATE);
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
		// For example a persisted SAVING makes isSavingOrExpanding true and the other two checks
		// false; EXPANDING makes all three true.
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
		// The field is set first because broadcastError reads it; commit() writes synchronously,
		// so a readStatus call after this returns sees the new value.
		status = newStatus;
		// Store status in shared preferences
		SharedPreferences statusPref = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager", MODE_PRIVATE);
		if (statusPref != null) {
			SharedPreferences.Editor statusPrefEditor = statusPref.edit();
			if (statusPrefEditor != null) {
				statusPrefEditor.putString("STATUS", newStatus.name());
				statusPrefEditor.commit();
			}
		}
	}

	/**
	 * Returns null unless the file loads fully and is fresh enough. If the store reports cancelled,
	 * the status stays as the caller set it; if it reports failed, the status is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		// Try and load playlist from file 'filename'
		store = new PlaylistStore();
		if (store != null) {
			long now = 0;
			try {
				// now is taken before the load, so age is measured from when loading began.
				now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed()) {
					long build_time = store.timestamp;
					long age = now - build_time;
					// Example: with the default one-day limit of 86400000 ms, a file stamped
					// 90000000 ms before now is STALE; a limit of zero or less skips the check,
					// and a timestamp in the future gives a negative age and counts as stale.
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
		// Success needs a playlist and a non-empty filename; otherwise, or when save throws
		// IOException, control falls to ERROR_SAVING and an ERROR broadcast below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the store field lets a CANCEL reach this save, while onDestroy leaves it
			// running because the status is SAVING.
			store = new PlaylistStore(playlist);
			if (store == null)
				return ;
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast that playlist saved
				Intent local = new Intent();
				local.setAction("com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager.broadcast.PLAYLIST_SAVED");
				local.addCategory(Intent.CATEGORY_DEFAULT);
				local.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(local);
				// Returning here keeps the success path from reaching the error broadcast below.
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
		local.setAction("com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager.broadcast.ERROR");
		local.addCategory(Intent.CATEGORY_DEFAULT);
		// The STATUS extra is the current field value, so callers set the failure status before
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
			// Only a store that is pending or running is cancelled, and only when not saving; the
			// expander is cancelled in any status.
			if (store != null && (store.isPending() || store.isRunning()))
				store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread as each intent arrives, before it is queued, so a CANCEL
		// reaches a task already running on the worker thread. The CANCEL intent is still passed
		// on and queued, and onHandleIntent ignores it.
		if (intent != null && "com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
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
			// IntentService calls this on its single worker thread, so LOAD, EXPAND and SAVE
			// requests never overlap within one instance.
			final String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted before the filename is checked, so isLoadingOrExpanding is
				// true from the start.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				long maxAgeMillis = intent.getLongExtra(
						"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					// A fresh playlist is still dropped if the service flag, the store, or an
					// expander left from an earlier EXPAND reports cancelled; the status then
					// becomes CANCELLED_LOADING.
					Playlist p = loadPlaylist(filename, maxAgeMillis);
					// Only report the loaded playlist if nothing was cancelled
					if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
						// Did not CANCEL
						if (p != null) {
							if (p != null) {
								// Broadcast that new playlist file loaded
								Intent local = new Intent();
								local.setAction("com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager.broadcast.PLAYLIST_LOADED");
								local.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast, so
								// receivers calling getCurrentPlaylist get the new one.
								currentPlaylist = p;
								local.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(local);
							}
						} else {
							// Broadcast that no new playlist file loaded
							Intent local = new Intent();
							local.setAction("com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							local.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or
							// ERROR_LOADING.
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
					// Reached for a null or empty filename; a null one leaves the FILENAME extra
					// out of the ERROR broadcast.
					broadcastError(filename, null);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Reading the static once keeps the whole expansion on one playlist even if
				// setCurrentPlaylist runs meanwhile.
				Playlist playlist = currentPlaylist;
				Playlist result = null;
				if (playlist != null) {
					String playlist_id = playlist.getId();
					// A missing resource extra gives 0, and getStringArray throws
					// Resources.NotFoundException for an ID with no string array.
					int files_res_id = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_res_id = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
							0);
					int descriptions_res_id = intent.getIntExtra(
							"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int track_type_res_id = intent.getIntExtra(
							"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent
							.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off; a null filename passes this test, and
					// savePlaylist then reports ERROR_SAVING.
					boolean save_after_loading = !"".equals(filename)
							&& intent.getBooleanExtra(
									"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// Do not expand if the service was already cancelled
					if (!cancelled) {
						if (playlist != null) {
							Resources res = getResources();
							if (res != null) {
								// Storing the expander in the field before build lets a CANCEL
								// arriving during build reach it through onStartCommand.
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
									// The current playlist's tracks are passed before the tracks
									// built from the four resource arrays.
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
					// Only the cancelled branch above sets CANCELLED_EXPANDING on this thread
					// after EXPANDING, so this test avoids a second ERROR broadcast.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported above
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
								local.setAction("com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								local.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the static one before receivers
								// are told its ID.
								currentPlaylist = result;
								local.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", result.getId());
								sendBroadcast(local);
							}
							if (save_after_loading) {
								// savePlaylist moves the status on to SAVING and then SAVED or
								// ERROR_SAVING, so the final status is no longer EXPANDED.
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
					// With no current playlist, the ERROR broadcast carries neither a filename nor
					// a playlist ID.
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// Saves whatever the static playlist holds now: the result of an earlier LOAD or
				// EXPAND, or one set through setCurrentPlaylist.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121140.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled above in onStartCommand. Nothing to do here
			} else {
				// Really shouldn't get here, but just in case do nothing!
			}
		}
	}
}
