/*
 * Loads a playlist from a file, expands the current playlist with track data from string-array
 * resources, and saves it, handling one request intent at a time on the IntentService worker
 * thread and reporting each outcome by broadcast. The loaded or expanded playlist sits in a static
 * field, so EXPAND and SAVE act on whatever was stored last and report an error when nothing is
 * stored. Each status change goes to a field and to private SharedPreferences, where the static
 * query methods read it. CANCEL is caught in onStartCommand on the main thread and cancels the
 * running store or expander.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121181_PlaylistManager extends IntentService {
    private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	public Audio121181_PlaylistManager() {
		super("Audio121181_PlaylistManager");
	}
	
	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

	/**
	 * Returns UNKNOWN when nothing was stored yet; a stored name that matches no constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = wrapper.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager", MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * commit writes synchronously, so the status is persisted before any broadcast that follows,
	 * and a receiver calling getStatus sees it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns null unless the stored copy is young enough, leaving the reason in status; the store
	 * is kept in the field so a CANCEL or onDestroy can stop the read.
	 */
	private Playlist loadPlaylist(String filename, long max_age_ms) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				long now_ts = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled read returns null and leaves the status as the caller set it. A failed
				// read returns null with ERROR_LOADING.
				if (!store.isCancelled() && !store.hasFailed()) {
					long age_ms = now_ts - store.timestamp;
					// a non-positive max age accepts any stored playlist
					if (max_age_ms > 0 && (age_ms < 0 || age_ms > max_age_ms)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (!store.isCancelled()) {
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

	/**
	 * A null playlist or a null or empty filename fails with ERROR_SAVING before any store exists.
	 * Setting SAVING before the store is created is what makes onDestroy leave the write running.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || filename.equals("")) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Reads the status field for the STATUS extra, so callers set the failing status first;
	 * filename and ID extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistIdentity) {
		Intent i = new Intent();
		i.setAction("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistIdentity != null) {
			i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistIdentity);
		}
		sendBroadcast(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store still saving is left to finish; any other pending or running store is marked
		// cancelled by setting its state directly.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * IntentService handles requests one at a time in arrival order, so a LOAD, EXPAND and SAVE
	 * sent in that order each see the previous result in the static playlist.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				long max_age_ms = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename != null && !filename.equals("")) {
					playlist = loadPlaylist(filename, max_age_ms);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Checked after the read so a cancel during it wins over any result; the expander
				// field may still hold one from an earlier EXPAND, and if that one was cancelled
				// this load is reported cancelled too.
				if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast is sent so receivers can fetch the playlist
						// at once with getPlaylist.
						setPlaylist(playlist);
						i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);
					}
				} else {
					Intent i = new Intent();
					i.setAction("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
					i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getPlaylist();
				String identity = playlist != null ? playlist.getId() : null;

				if (playlist != null) {
					// Each ID must be supplied: a missing extra defaults to 0, which is not a
					// valid resource ID, and getStringArray throws for it.
					int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descrResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
					// Only an empty filename turns saving off here; a null filename with the flag
					// set still reaches savePlaylist, which reports ERROR_SAVING.
					boolean saveAfterwards = !"".equals(filename) && intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Resources resources = null;
					Playlist expandedPlaylist = null;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								// A CANCEL that came before the expander was stored cancels it here
								if (cancelled) {
									expander.cancel();
								}
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descrResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expandedPlaylist = expander.setDescription(playlist.getDescription())
									.withTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					} else {
						expandedPlaylist = null;
					}

					// Checked before the result, so a cancelled expander is reported as
					// CANCELLED_EXPANDING even when build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, identity);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent i = new Intent();
							i.setAction("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							setPlaylist(expandedPlaylist);
							i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(i);
						}

						// Status then moves from EXPANDED through SAVING to SAVED or ERROR_SAVING,
						// with a second broadcast after the expanded one.
						if (saveAfterwards) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, identity);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Audio121181_PlaylistManager.currentPlaylist;
				String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// cancellation is handled here, before the intent is queued for the worker thread
			if ("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// The worker sees this flag at its next check, while the store and expander are
				// cancelled directly so work already under way can end early.
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
