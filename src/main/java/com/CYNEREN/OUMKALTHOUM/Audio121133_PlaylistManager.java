/*
 * Runs playlist load, expand and save jobs as an IntentService. Queued LOAD, EXPAND and SAVE
 * intents are handled one at a time on the worker thread. A CANCEL intent acts at once in
 * onStartCommand on the main thread, flagging and stopping the running store or expander. Progress
 * is stored by setStatus in a volatile field and in private SharedPreferences, where the static
 * readStatus and is* helpers can read it from any context. The static currentPlaylist links the
 * jobs: LOAD and EXPAND replace it when they succeed, and EXPAND and SAVE work from it. Outcomes
 * are sent as implicit broadcasts with CATEGORY_DEFAULT.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each job overwrites the store or expander field, so cancellation and onDestroy act only on the
 * most recent ones.
 */
public class Audio121133_PlaylistManager extends IntentService {

	/**
	 * These fields are shared between the worker thread and the main-thread callbacks
	 * onStartCommand and onDestroy, which is why they are volatile.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore store;
	/**
	 * Tracks the last value passed to setStatus. broadcastError sends it, so the status must be
	 * set before each error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL intent sets this, and nothing resets it, so every later LOAD and EXPAND this
	 * instance handles reports cancellation.
	 */
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Static, so one playlist is shared by all instances and callers in the process.
	 */
	private static Playlist currentPlaylist;
	

	/**
	 * Returns the stored playlist only if loading neither failed nor was cancelled and the data is
	 * fresh. Otherwise it returns null, with status set to STALE, NOT_FOUND or ERROR_LOADING, or
	 * still LOADING after a failure or cancel that did not throw.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist playlist = null;

		store = new PlaylistStore();
		if (store != null)
			try {
				// The time is taken before load, so the load duration is not counted in the age.
				long now = System.currentTimeMillis();
				store.load(this, fileName);
				if (!store.hasFailed() && !store.isCancelled()) {
					long age = now - store.timestamp;
					// A non-positive maxAgeMillis skips the age check, and a negative age (a
					// future timestamp) counts as stale. Example: a limit of 86,400,000 ms and a
					// store written 90,000,000 ms ago gives STALE and no playlist.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		return playlist;
	}

	public Audio121133_PlaylistManager() {
		super("Audio121133_PlaylistManager");
	}

	/**
	 * A null playlist, a null or empty file name, or an IOException ends in ERROR_SAVING and an
	 * error broadcast carrying the file name.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null)
				return;
			try {
				store.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent()
					.setAction("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager.broadcast.PLAYLIST_SAVED")
					.addCategory(Intent.CATEGORY_DEFAULT)
					.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
				
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * commit writes before returning, so readStatus called from elsewhere sees the new value
	 * immediately.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN until a status has been stored; otherwise it converts the stored name back
	 * to the enum.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}
	
	/**
	 * EXPANDING is reported as loading too.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING is reported as saving too, because an EXPAND may save its result.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A save in progress is allowed to finish; otherwise a running or pending store is marked
	 * cancelled. A running or pending expander is cancelled either way.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (store != null)
				if (store.isRunning() || store.isPending())
					store.state = TaskState.CANCELLED;
		}
		if (expander != null)
			if (expander.isRunning() || expander.isPending())
				expander.cancel();
		super.onDestroy();
	}

	/**
	 * Jobs run sequentially on the worker thread. CANCEL reaches here as well, but its effect was
	 * applied earlier in onStartCommand.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// When the extra is absent, the limit is 1000*60*60*24 = 86,400,000 ms, one day.
				final long maxAgeMillis = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				
				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
					// A CANCEL, a failed store, or an expander cancelled during an earlier EXPAND
					// turns this load into CANCELLED_LOADING, even if a playlist was read.
					if (!cancelled && (store == null || !store.hasFailed()) && (expander == null || !expander.isCancelled())) {
					 
						if (playlist != null) {
							if (playlist != null) {
								Intent i = new Intent()
									.setAction("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager.broadcast.PLAYLIST_LOADED")
									.addCategory(Intent.CATEGORY_DEFAULT);
								// Status stays FRESH. The shared playlist is updated before
								// broadcasting, so receivers can fetch it straight away.
								currentPlaylist = playlist;
								i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
									sendBroadcast(i);
								}
						} else {
							// The broadcast carries the status loadPlaylist left, such as STALE or
							// NOT_FOUND, to explain why there is no playlist.
							Intent i = new Intent()
								.setAction("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED")
								.addCategory(Intent.CATEGORY_DEFAULT)
								.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name())
								.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(i);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}				
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}

			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion starts from the shared current playlist. If none was loaded or set,
				// the job reports ERROR_EXPANDING with no file name or id.
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null) {
					
					final String playlistId = basePlaylist.getId();

					// A missing resource id extra defaults to 0.
					final int filesId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	
					final String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
					// Saving is off for an empty file name but not for a null one, which later
					// makes savePlaylist report ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(fileName) ? false : intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					Playlist playlist = null;
					// A CANCEL seen before expansion starts reports CANCELLED_EXPANDING and
					// returns at once, so no expander is built and no further broadcast follows.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					} else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) { 
							expander = new PlaylistExpander(basePlaylist.getId(),  basePlaylist.getName());
							if (expander != null) {
								// A CANCEL that came before the expander was stored cancels it here
								if (cancelled)
									expander.cancel();
	
								String[] files = resources.getStringArray(filesId);
								String[] titles = resources.getStringArray(titlesId);
								String[] descriptions = resources.getStringArray(descriptionsId);
								String[] trackTypes = resources.getStringArray(trackTypesId);
								
								playlist = expander.setTitle(basePlaylist.getTitle())
									.withTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					} 
					
					// A CANCEL during build leaves the expander cancelled, and that takes priority
					// over any playlist build returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent i = new Intent()
								.setAction("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager.broadcast.PLAYLIST_EXPANDED")
								.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(i);
						}
						
						// The save happens only after EXPANDED has been broadcast, so a failed
						// save does not undo the expand announcement.
						if (saveAfterExpanding)
							savePlaylist(playlist, fileName);

					} else {
						// Reached when build produced no playlist or resources were unavailable.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				final String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// SAVE writes the shared current playlist. If none is set, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, fileName);				

			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Called on the main thread before queuing, so CANCEL can stop a job that is mid-run on the
	 * worker thread. stopSelf then shuts the service down.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null)
					store.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}

		// The intent is still forwarded to the queue, including CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sends the current status name, plus the file name and playlist id when they are non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent()
			.setAction("com.CYNEREN.OUMKALTHOUM.Audio121133.PlaylistManager.broadcast.ERROR")
			.addCategory(Intent.CATEGORY_DEFAULT)
			.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null)
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(intent);
		
	}
}
