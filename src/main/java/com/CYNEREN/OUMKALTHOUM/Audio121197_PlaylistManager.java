/*
 * Runs playlist loading, expanding and saving as queued background requests on the IntentService
 * worker thread and reports each outcome by broadcast. onHandleIntent dispatches on the action:
 * LOAD reads a stored playlist through PlaylistStore and checks its age, EXPAND builds a larger
 * playlist from the current one plus string-array resources through PlaylistExpander, and SAVE
 * writes the current playlist back. The static currentPlaylist carries results between requests
 * and to other classes. setStatus persists each status change to private SharedPreferences, so the
 * static helpers can read it without a service instance. CANCEL is acted on in onStartCommand on
 * the main thread.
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

public class Audio121197_PlaylistManager extends IntentService {
	/**
	 * Shared by all requests: LOAD and EXPAND replace it on success, while EXPAND and SAVE read it
	 * as their input.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread; this class only ever
	 * sets it to true.
	 */
	private volatile boolean cancelled;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy may cancel
	 * it from the main thread.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Holds the last value given to setStatus and stays UNKNOWN until the first request sets it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore playlistStore;

	public Audio121197_PlaylistManager() {
		super("Audio121197_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status, so any component with a context can query it, and gives UNKNOWN
	 * when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = contextWrapper.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading as well as saving, because one expansion can replace the current
	 * playlist and then save it.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio121197_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is saving is left to finish; only a running or pending load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, which is 24 hours.
				final long maxAgeMilliSecs = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked before the result, so a cancelled request reports
					// CANCELLED_LOADING even if a playlist came back.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before the broadcast, so receivers
							// calling getCurrentPlaylist see the new one; status stays FRESH from
							// loadPlaylist.
							currentPlaylist = loadedPlaylist;
							loadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loadedIntent);
						}
					} else {
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Status tells receivers why nothing was loaded: STALE, NOT_FOUND or
						// ERROR_LOADING.
						notLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
						notLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoadedIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Taken as a local copy so that a setCurrentPlaylist call during expansion does
				// not change the input halfway through.
				final Playlist unexpandedPlaylist = currentPlaylist;
				if (unexpandedPlaylist != null) {
					Playlist playlist = null;
					final String playlistId = unexpandedPlaylist.getId();
					final int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String playlistFilename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off. A missing filename still follows the
					// extra, and savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(playlistFilename) ? false : intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, unexpandedPlaylist.getId());
					} else if (unexpandedPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
							if (expander != null) {
								// A CANCEL that came before the expander was stored cancels it here
								if (cancelled) {
									expander.cancel();
								}
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The existing description and tracks go into the builder before
								// the tracks built from the four resource arrays.
								final Playlist expandedPlaylist = expander.setDescription(unexpandedPlaylist.getDescription()).withTracks(unexpandedPlaylist.getTracks()).withTracks(files, titles, descriptions, trackTypes).build();
								playlist = expandedPlaylist;
							}
						}
					}
					// Skips a second report when the cancelled branch already sent one, but still
					// catches an expander that was cancelled while it was building.
					if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent intentFinished = new Intent();
							intentFinished.setAction("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentFinished.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							intentFinished.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(intentFinished);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, playlistFilename);
						}
					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist or no filename, savePlaylist ends in ERROR_SAVING.
				final Playlist playlistToSave = currentPlaylist;
				final String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				savePlaylist(playlistToSave, filename);
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null, so it is checked before the action is read.
		final String action = intent != null ? intent.getAction() : null;
		if (intent != null && "com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.action.CANCEL".equals(action)) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// The CANCEL intent is still passed to super below, so it is queued, and
			// onHandleIntent ignores it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist loadedPlaylist = null;
		// Kept in the field rather than a local so that CANCEL and onDestroy can reach the store
		// while it loads.
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not add to
				// the computed age.
				final long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// If the store was cancelled but did not fail, no status is set here;
				// onHandleIntent sees the cancellation and reports it.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					final long age = now - playlistStore.timestamp;
					// A max age of zero or less turns the check off. Example: a max age of
					// 86400000 and a timestamp 30 hours old give an age of 108000000, so the
					// result is STALE and null is returned. A timestamp in the future gives a
					// negative age, which also counts as stale.
					if (!(maxAgeMilliSecs > 0 && (age < 0L || age > maxAgeMilliSecs))) {
						loadedPlaylist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Every path that misses the early return, whether from a null playlist, an empty or null
	 * filename, or an IOException, falls through to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		try {
			if (playlistToSave != null && filename != null && !"".equals(filename)) {
				// Setting SAVING before the store is assigned keeps onDestroy from marking this
				// store cancelled.
				setStatus(PlaylistStatus.SAVING);
				playlistStore = new PlaylistStore(playlistToSave);
				if (playlistStore != null) {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intentSaved = new Intent();
					intentSaved.setAction("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intentSaved.addCategory(Intent.CATEGORY_DEFAULT);
					intentSaved.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intentSaved);
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	/**
	 * The broadcast carries the current status name, so callers set the status first to say why
	 * the request failed.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intentError = new Intent();
		intentError.setAction("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.ERROR");
		intentError.addCategory(Intent.CATEGORY_DEFAULT);
		intentError.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intentError.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intentError.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intentError);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPref = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			final SharedPreferences.Editor prefsEditor = sharedPref.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				// commit writes synchronously on the worker thread, so the status is stored before
				// any broadcast that follows it.
				prefsEditor.commit();
			}
		}
	}
}
