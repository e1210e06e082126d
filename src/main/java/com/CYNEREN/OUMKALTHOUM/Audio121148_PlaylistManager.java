package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/****************************************************************************************************************
 * Audio121148_PlaylistManager class, utility methods for handling playlists
 * 		LOAD 		loads a playlist from a local file into the current playlist
 * 		EXPAND 		expands the current playlist from string-array resources - result is curr playlist
 * 		SAVE  		(or, after EXPAND, if requested) Saves curr playlist to specified local file
 * 		CANCEL 		cancels the current operation (if possible) - result is no change to curr playlist
 ****************************************************************************************************************/
public class Audio121148_PlaylistManager extends IntentService
{
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * This flag is never reset. Once a cancel arrives, every later LOAD or EXPAND handled by this
	 * instance reports cancelled.
	 */
	private volatile boolean cancelRequested;
	/**
	 * This field is static, so the playlist is shared by all instances of this service and
	 * outlives one service run in the same process. It changes only on a successful load or
	 * expansion, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() 	{ return Audio121148_PlaylistManager.currentPlaylist; }
	static void setCurrentPlaylist(Playlist pl) 	{ Audio121148_PlaylistManager.currentPlaylist = pl; }
	/**
	 * This returns UNKNOWN until setStatus has stored a status. A stored name that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxWrapper)
	{
		PlaylistStatus st = PlaylistStatus.UNKNOWN;
		// The file name includes the class number, so each manager class keeps its own status.
		SharedPreferences prefsPlMgr = ctxWrapper.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager", MODE_PRIVATE);
		if (prefsPlMgr != null && prefsPlMgr.contains("STATUS"))
		{
			st = PlaylistStatus.valueOf(prefsPlMgr.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return st;
	}
	static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper)		{ PlaylistStatus st = readStatus(ctxWrapper); return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING; }
	static boolean isSavingOrExpanding(ContextWrapper ctxWrapper)		{ PlaylistStatus st = readStatus(ctxWrapper); return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING; }
	static boolean isExpanding(ContextWrapper ctxWrapper)				{ return readStatus(ctxWrapper) == PlaylistStatus.EXPANDING; }

	public Audio121148_PlaylistManager()
	{
		super("Audio121148_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		return;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String actionId = intent.getAction();

			// CANCEL is handled here on the main thread rather than in onHandleIntent.
			// IntentService runs queued intents one at a time, so a cancel queued behind a running
			// load or expansion would only be seen after that work had finished.
			if ("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.action.CANCEL".equals(actionId))
			{
				// tag current operation as cancelled, and cancel any store or expansion in progress
				this.cancelRequested = true;
				// These flags are set on the store and expander objects in use; the worker checks
				// isCancelled after load and build return.
				if (this.playlistStore != null)		this.playlistStore.state = TaskState.CANCELLED;
				if (this.playlistExpander != null)		this.playlistExpander.cancel();
				this.stopSelf();
			}
		}

	    // The CANCEL intent is still passed on and queued, but onHandleIntent has no branch for
	    // it, so there it does nothing.
	    return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			final String actionId = intent.getAction();

			if("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.action.LOAD".equals(actionId))
			{
				this.setStatus(PlaylistStatus.LOADING);
				// get required data from the intent
				String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86,400,000 ms, that is 24 × 60 × 60 × 1000, one day.
				long playlistMaxAge = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// if fileName has not been specified, we can't load a playlist
				if(fileName == null || "".equals(fileName))
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					// broadcast that the playlist cannot be loaded from filename: append STATUS
					this.broadcastError(fileName, null);
				}
				else
				{
					// The cancel check below runs after loading. A cancel that arrives mid-load
					// overrides a playlist that was read successfully, and currentPlaylist keeps
					// its old value.
					Playlist pl = this.loadPlaylist(fileName, playlistMaxAge);
					// if it was cancelled, discard any partial playlist
					if(this.cancelRequested ||
							(this.playlistStore != null && this.playlistStore.isCancelled()) ||
							(this.playlistExpander != null && this.playlistExpander.isCancelled()))
					{
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(fileName, null);
					}
					// if loaded successfully, broadcast that the playlist is available: append FILENAME
					else if(pl != null)
					{
						if(pl != null)		// still not null? that's good!
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced only here, after the cancel check, so a
							// cancelled load never changes it.
							Audio121148_PlaylistManager.currentPlaylist = pl;
							loadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
							this.sendBroadcast(loadedIntent);
						}
					}
					// otherwise, broadcast that playlist has not been loaded: append STATUS and FILENAME
					else
					{
						Intent loadedIntent = new Intent();
						loadedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS is the last status set during loading: STALE, NOT_FOUND or
						// ERROR_LOADING.
						loadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", this.status.name());
						loadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
						this.sendBroadcast(loadedIntent);
					}
				}
			}
			else if("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.action.SAVE".equals(actionId))
			{
				this.setStatus(PlaylistStatus.SAVING);
				// get required data from the intent (file location passed in intent extras)
				String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// save current playlist and broadcast confirmation: append FILENAME
				this.savePlaylist(Audio121148_PlaylistManager.currentPlaylist, fileName);
			}
			else if("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.action.EXPAND".equals(actionId))
			{
				this.setStatus(PlaylistStatus.EXPANDING);
				// expand from the current playlist, whether it was loaded or expanded
				Playlist srcPl = Audio121148_PlaylistManager.currentPlaylist;
				String srcPlId = null;
				Playlist expandedPl = null;
				if(srcPl != null)
				{
					srcPlId = srcPl.getId();
					// All four resource ids must be supplied. The default 0 is not a valid
					// resource id, and getStringArray throws Resources.NotFoundException for it.
					int filesResourceId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descrResourceId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String expandedFileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpand = false;
					// A null file name passes this test, so SAVE_AFTER_EXPANDING can be honoured
					// with no name; savePlaylist then reports ERROR_SAVING.
					if(!"".equals(expandedFileName))
					{
						saveAfterExpand = intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					// expand the playlist unless cancel is requested
					if(this.cancelRequested)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, srcPl.getId());
						return;
					}
					else if(srcPl != null)
					{
						Resources res = this.getResources();
						if(res != null)
						{
							this.playlistExpander = new PlaylistExpander(srcPl.getId(), srcPl.getName());
							if(this.playlistExpander != null)
							{
								// A CANCEL that came before the expander was stored cancels it here
								if(this.cancelRequested) this.playlistExpander.cancel();
								// use PlaylistExpander to expand the playlist from the string-array resources
								String[] files = res.getStringArray(filesResourceId);
		 						String[] trackTitles = res.getStringArray(titlesResourceId);
		 						String[] displayTrackDescriptions = res.getStringArray(descrResourceId);
		 						String[] displayTrackTypeIds = res.getStringArray(trackTypesResourceId);
								expandedPl = this.playlistExpander
		 								.withTracks(files, trackTitles, displayTrackDescriptions, displayTrackTypeIds)
		 								.build();
							}
						}
					}
					// if it was cancelled, discard any partial playlist
					if(this.playlistExpander != null && this.playlistExpander.isCancelled())
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, srcPlId);
					}
					// handle expanded playlist or any errors
					else if(expandedPl != null)
					{
						this.setStatus(PlaylistStatus.EXPANDED);
						// if it was expanded successfully, broadcast that the expanded playlist is available
						if(expandedPl != null)
						{// still not null? that's good!
							Intent exSuccessIntent = new Intent();
							exSuccessIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							exSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before any save, so it stays
							// current even if the save below fails.
							Audio121148_PlaylistManager.currentPlaylist = expandedPl;
							exSuccessIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", expandedPl.getId());
							this.sendBroadcast(exSuccessIntent);
						}
						// save the expanded playlist if requested
						if(saveAfterExpand)
						{
							// The save runs on the same worker thread, so the EXPANDED broadcast
							// always goes out before the PLAYLIST_SAVED or ERROR broadcast.
							this.savePlaylist(expandedPl, expandedFileName);
						}
					}
					// otherwise broadcast that the error occurred
					else
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, srcPlId);
					}
				}
				// otherwise broadcast that the error occurred
				else
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, srcPlId);
				}
			}
		}
	}

	/************************************************************************************************
	 * loadPlaylist loads a specified playlist into memory
	 * @param fileName			fully qualified name of file containing the playlist
	 * @param maxPlaylistAge	maximum length of time in milliseconds to keep using an existing playlist without re-loading
	 * @return					loaded playlist, or null if it was not loaded
	 ********************************************************************************************/
	private Playlist loadPlaylist(String fileName, long maxPlaylistAge)
	{
		Playlist newPlaylist = null;
		this.playlistStore = new PlaylistStore();
		if(this.playlistStore != null)
		{
			try
			{
				// calculate the age of the playlist
				long loadTimeMillis = System.currentTimeMillis();
				// The time is taken before the read, so time spent reading does not add to the
				// playlist's age.
				this.playlistStore.load(this, fileName);


				// A cancelled or failed load leaves newPlaylist null. A cancelled one does not
				// change the status here; a failed one sets ERROR_LOADING.
				if(this.playlistStore.isCancelled() || this.playlistStore.hasFailed())
				{
					// cancelled or failed - anything previously read is ignored
					if(!this.playlistStore.isCancelled())
					{
						this.setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else
				{
					// if the stored playlist is older than the maximum acceptable age, mark it as stale
					long playlistAgeMs = loadTimeMillis - this.playlistStore.timestamp;
					// A maximum age of zero or less turns the check off; otherwise a timestamp in
					// the future (negative age) also counts as stale. Example: now 1,000,000 and
					// timestamp 900,000 give age 100,000, fresh under the one-day default; a
					// timestamp of 1,100,000 gives -100,000, stale.
					if(maxPlaylistAge > 0L && (playlistAgeMs < 0 || playlistAgeMs > maxPlaylistAge))
					{
						this.setStatus(PlaylistStatus.STALE);
					}
					// otherwise use the stored data
					else
					{
						newPlaylist = this.playlistStore.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException must be caught before IOException because it is a
				// subclass; the reverse order is a compile error in Java.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}
		return newPlaylist;
	}
	/************************************************************************************************
	 * method savePlaylist saves a specified playlist to a local file
	 ************************************************************************************************/
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if(playlist == null || fileName == null || "".equals(fileName))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			// broadcast that the playlist cannot be saved to filename: append STATUS
			this.broadcastError(fileName, null);
		}
		else
		{
			// Status is set to SAVING again because after EXPAND it reads EXPANDED, and onDestroy
			// relies on SAVING to let a save finish.
			setStatus(PlaylistStatus.SAVING);
			this.playlistStore = new PlaylistStore(playlist);
			if(this.playlistStore == null)
			{
				return;
			}
			else
			{
				try
				{
					this.playlistStore.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					// broadcast that the playlist has been saved
					Intent loadedIntent = new Intent();
					loadedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_SAVED");
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					loadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
					this.sendBroadcast(loadedIntent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(fileName, null);
				}
			}
		}
	}
	private void setStatus(PlaylistStatus newStatus)
	{
		this.status = newStatus;
		// also store the status in a preference file, where it can be read by other classes using a different Thread
		SharedPreferences plSvPrefs = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager", MODE_PRIVATE);
		if(plSvPrefs != null)
		{
			SharedPreferences.Editor plSvPrefsEditor = plSvPrefs.edit();
			if(plSvPrefsEditor != null)
			{
				plSvPrefsEditor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so the status is stored before the next step of the
				// operation runs.
				plSvPrefsEditor.commit();
			}
		}
	}


	// broadcasts the current status, with the file name and/or playlist id concerned if known
	private void broadcastError(String expectedFileName, String expectedPlaylistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reads the field, so callers must call setStatus before broadcastError or the
		// broadcast carries the previous status.
		errorIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", this.status.name());
		if(expectedFileName != null)	errorIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", expectedFileName);
		if(expectedPlaylistId != null)	errorIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", expectedPlaylistId);
		this.sendBroadcast(errorIntent);
	}

	@Override
	public void onDestroy()
	{
		// A store that is saving is left running so the save is not cut off; pending or running
		// loads and expansions are cancelled.
		if(this.status != PlaylistStatus.SAVING)
		{
			if(this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning()))		{ this.playlistStore.state = TaskState.CANCELLED; }
		}
		if(this.playlistExpander != null &&
				(this.playlistExpander.isPending() || this.playlistExpander.isRunning()))
		{
			this.playlistExpander.cancel();
		}
		super.onDestroy();
	}
}
