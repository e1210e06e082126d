/*
 * Handles playlist jobs sent as LOAD, EXPAND and SAVE intents, running them one after another on
 * the IntentService worker thread and announcing results by broadcast. Progress is written as a
 * PlaylistStatus to the status field and to a private SharedPreferences file; the static
 * getStatus, isExpanding and similar helpers read the persisted copy. A static currentPlaylist
 * links the jobs: LOAD and EXPAND replace it on success, while EXPAND and SAVE read it as input. A
 * CANCEL intent is acted on in onStartCommand, outside the job queue, by setting a flag and
 * cancelling the store or expander held in the volatile fields.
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

public class Audio121168_PlaylistManager extends IntentService {
	
	/**
	 * This static field is shared by every instance and by outside callers through getPlaylist and
	 * setPlaylist. It stays null until a successful LOAD, EXPAND or setPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * The main thread, in onStartCommand and onDestroy, touches these fields while the worker
	 * thread replaces them, which is why they are volatile.
	 */
	private volatile PlaylistStore store = null;
	private volatile PlaylistExpander expander = null;
	
	/**
	 * Nothing in this class resets this flag after a CANCEL. Every later LOAD or EXPAND on the
	 * same instance then ends as cancelled.
	 */
	private volatile boolean cancelled = false;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio121168_PlaylistManager() {
		super("Audio121168_PlaylistManager");
	}
	
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. On cancel no
	 * status is set here, so LOADING stays; a failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		// The store is published before loading, so a concurrent CANCEL or onDestroy can set its
		// state to CANCELLED mid-read.
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The current time is sampled before load, so a slow read does not add to the
				// computed file age.
				long currentTimeMillis = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed()) {
					long fileAge = currentTimeMillis - store.timestamp;
					// With maxAgeMillis 3600000 and a file written 5000000 ms earlier, fileAge is
					// 5000000 and the file is STALE. A file written 1000 ms earlier is FRESH. A
					// negative age, meaning the timestamp is in the future, is treated as STALE. A
					// maxAgeMillis of 0 or less accepts any age.
					if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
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
	
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			// The stored string must equal a PlaylistStatus constant name, or valueOf throws
			// IllegalArgumentException.
			result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static void setPlaylist(Playlist playlist) {
		Audio121168_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * The method returns after broadcasting PLAYLIST_SAVED. The lines after the if block run only
	 * for a null playlist, a null or empty filename, or an IOException from save.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// onDestroy skips cancelling the store while status is SAVING, so the save can finish.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
		    	intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus status) {
		// The field is updated before the preferences, so broadcasts sent right after use the new
		// value even if the preferences are unavailable.
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor prefEditor = settings.edit();
			if (prefEditor != null) {
				prefEditor.putString("STATUS", status.name());
				prefEditor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra is taken from the status field, so the caller sets the error status before
	 * calling. Null filename or playlistId values are simply omitted.
	 */
	private void broadcastError(String filename, String playlistId) {
    	Intent intent = new Intent();
    	intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * These helpers read the persisted status, so any component with a ContextWrapper can query
	 * progress without binding to the service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A store that is saving keeps running. Otherwise a pending or running store is marked
		// CANCELLED through its state field.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// If the extra is absent the limit is 86400000 ms. A value of 0 or less makes
				// loadPlaylist skip the age check.
				long maxAgeMillis = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist result = loadPlaylist(filename, maxAgeMillis);
					// A cancel overrides a successful read, and currentPlaylist is left unchanged.
					// A cancelled expander still in the field from an earlier EXPAND also makes
					// this LOAD report CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (result != null) {
						if (result != null) {
							Intent notifyIntent = new Intent();
							notifyIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_LOADED");
							notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = result;
							notifyIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notifyIntent);
						}
					} else {
						Intent notifyIntent = new Intent();
						notifyIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Here status is STALE, NOT_FOUND or ERROR_LOADING.
						notifyIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
						notifyIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notifyIntent);
					}
				} else {
					// A null or empty filename is reported without any file access.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.getId();
					// An absent extra yields 0. getStringArray throws Resources.NotFoundException
					// for any id it cannot resolve.
					int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
					// A null filename makes the empty-string test true, so saveAfterExpanding may
					// be set with no name. savePlaylist then ends in ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					Playlist result = null;

					// The status is set here without a broadcast. The cancelled test below repeats
					// the status and sends the single error broadcast for this case.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander is published before the build, so onStartCommand or
							// onDestroy can cancel it while it works.
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The new playlist keeps the current title and description. It
								// starts from the current tracks and appends the tracks built from
								// the four resource arrays.
								result = expander.setTitle(playlist.getTitle()).setDescription(playlist.getDescription()).withTracks(playlist.getTracks()).withTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// This test covers both a cancel seen before the build and one that arrived
					// during it.
					if (cancelled || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (result != null) {
							Intent notifyIntent = new Intent();
							notifyIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced only on success, before
							// PLAYLIST_EXPANDED goes out. The optional save below then writes this
							// expanded playlist.
							currentPlaylist = result;
							notifyIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", result.getId());
							sendBroadcast(notifyIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(result, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.action.SAVE".equals(action)) {
				// This writes whatever the shared static holds when the job runs. If that is null,
				// ERROR_SAVING results.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread at delivery, ahead of the worker queue, so a CANCEL reaches
		// a job already in progress.
		if (intent != null && "com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf triggers onDestroy, which cancels any store or expander that is still
			// pending or running. The CANCEL intent still goes to the superclass, and
			// onHandleIntent ignores it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
