/*
 * Loads, expands and saves a playlist in response to action intents processed one at a time on the
 * IntentService worker thread, and announces each result by broadcast. setStatus records every
 * step both in a field and in private SharedPreferences, which the static helpers read to answer
 * whether loading, expanding or saving is under way. The current playlist is a static field shared
 * across instances: LOAD and EXPAND replace it on success, and EXPAND and SAVE work on it. CANCEL
 * is handled in onStartCommand on the main thread, where it raises a volatile flag and cancels the
 * live store or expander.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121180_PlaylistManager extends IntentService {
	
	/**
	 * Shared across instances; set only by a successful LOAD or EXPAND, or through
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore cache;
	/**
	 * Set from the main thread in onStartCommand and read on the worker thread, which is why it
	 * and the fields above are volatile.
	 */
	private volatile boolean cancelled;
	
	public Audio121180_PlaylistManager() {
		super("Audio121180_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return(currentPlaylist);
	}

	/**
	 * Gives back the stored playlist only if the load succeeded uncancelled and its age fits
	 * maxAge, else null with the reason left in the status. Example: with maxAge 3,600,000 a file
	 * saved 1,800,000 ms ago is FRESH; one saved 7,200,000 ms ago is STALE. maxAge zero or below
	 * accepts any age; a future timestamp is treated as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		cache = new PlaylistStore();
		if (cache != null) {
			try {
				// Taken before loading so the load's own duration does not count toward the age.
				long now = System.currentTimeMillis();
				cache.load(this, filename);
				if (!cache.isCancelled() && !cache.hasFailed()) {
					long age = now - cache.timestamp;
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						result = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (cache.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return(result);
	}

	/**
	 * Yields UNKNOWN when no status was ever committed; valueOf throws IllegalArgumentException if
	 * the stored text names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Same preferences name as setStatus uses; changing one without the other makes readers
		// see UNKNOWN.
		String TAG = "com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager";
		SharedPreferences prefs = context.getSharedPreferences(TAG, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return(status);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Rejects a null playlist and a null or empty filename by going to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistStore(playlist);
			if (cache != null) {
				try {
					cache.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent sendIntent = new Intent();
					String TAG = "com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.";
					sendIntent.setAction(TAG + "broadcast.PLAYLIST_SAVED");
					sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
					sendIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(sendIntent);
					// Returning here keeps the error status and broadcast below for failures only.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit is synchronous, so the status is on disk before this returns and other components
	 * read it at once.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		String TAG = "com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager";
		SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the status field as it stands, so each caller updates the status before calling; null
	 * arguments add no extra.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent sendIntent = new Intent();
		String TAG = "com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.";
		sendIntent.setAction(TAG + "broadcast.ERROR");
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		TAG = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.";
		sendIntent.putExtra(TAG + "STATUS", status.name());
		if (filename != null) {
			sendIntent.putExtra(TAG + "FILENAME", filename);
		}
		if (playlistId != null) {
			sendIntent.putExtra(TAG + "PLAYLIST_ID", playlistId);
		}
		sendBroadcast(sendIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return(readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Both helpers read the committed status, not the field, so they work from any context.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel outstanding work, but let a save in progress run on
		if ((status != PlaylistStatus.SAVING) && (cache != null) && (cache.isPending() || cache.isRunning())) {
			cache.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Playlist playlist;
			final String action = intent.getAction();
			String TAG = "com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.action.";
			if ((TAG + "LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				TAG = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.";
				String filename = intent.getStringExtra(TAG + "FILENAME");
				// 86,400,000 ms, the default when no max age extra is sent.
				final long oneDay = 24L * 60L * 60L * 1000L;
				long maxAge = intent.getLongExtra(TAG + "MAX_AGE_MILLISECS", oneDay);
				if ((filename != null) && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
					// A cancel from any source discards a loaded playlist and reports
					// CANCELLED_LOADING, leaving currentPlaylist unchanged.
					if (!cancelled && ((cache == null) || !cache.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent sendIntent = new Intent();
								String TAG2 = "com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.";
								sendIntent.setAction(TAG2 + "broadcast.PLAYLIST_LOADED");
								sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								sendIntent.putExtra(TAG + "FILENAME", filename);
								sendBroadcast(sendIntent);
							}
						} else {
							// Sends the status loadPlaylist left behind so receivers learn whether
							// the file was stale, missing or unreadable.
							Intent sendIntent = new Intent();
							String TAG2 = "com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.";
							sendIntent.setAction(TAG2 + "broadcast.PLAYLIST_NOT_LOADED");
							sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
							sendIntent.putExtra(TAG + "STATUS", status.name());
							sendIntent.putExtra(TAG + "FILENAME", filename);
							sendBroadcast(sendIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ((TAG + "EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlist = Audio121180_PlaylistManager.currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.getId();
					TAG = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.";
					// Missing extras give 0; each id has to name a string array resource.
					int filesResId = intent.getIntExtra(TAG + "FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(TAG + "TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(TAG + "DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra(TAG + "TRACK_TYPES_RES_ID", 0);
					boolean saveAfterExpand = false;
					String filename = intent.getStringExtra(TAG + "FILENAME");
					// A null filename gets through here too, and savePlaylist later fails it with
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpand = intent.getBooleanExtra(TAG + "SAVE_AFTER_EXPANDING", false);
					}
					// A CANCEL that landed before expansion began is reported and the handler
					// returns without building.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								// A CANCEL that came before the expander was stored cancels it here
								if (cancelled) {
									expander.cancel();
								}
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The built playlist holds the current description and tracks
								// followed by tracks made from the four arrays.
								playlist = expander.setDescription(playlist.getDescription()).withTracks(playlist.getTracks()).withTracks(files, titles, descriptions, trackTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// Cancellation is read only from the expander: a CANCEL after it was stored
					// reached it via onStartCommand, and one before reached it via the check
					// above.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent sendIntent = new Intent();
							String TAG2 = "com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.";
							sendIntent.setAction(TAG2 + "broadcast.PLAYLIST_EXPANDED");
							sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so receivers calling getCurrentPlaylist get
							// the expanded playlist.
							currentPlaylist = playlist;
							sendIntent.putExtra(TAG + "PLAYLIST_ID", currentPlaylist.getId());
							sendBroadcast(sendIntent);
						}
						// Happens after the EXPANDED broadcast; the status then becomes SAVED or
						// ERROR_SAVING.
						if (saveAfterExpand) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ((TAG + "SAVE").equals(action)) {
				// Saves the static playlist; if it is null the result is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				TAG = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.";
				savePlaylist(currentPlaylist, intent.getStringExtra(TAG + "FILENAME"));
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			String TAG = "com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.action.";
			if ((TAG + "CANCEL").equals(action)) {
				cancelled = true;
				if (cache != null) {
					cache.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return(super.onStartCommand(intent, flags, startId));
	}

}
