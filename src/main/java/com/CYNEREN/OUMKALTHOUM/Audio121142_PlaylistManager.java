/*
 * Runs a background queue that loads, expands and saves one shared playlist, reporting each step
 * through a status kept in SharedPreferences and through broadcasts. LOAD, EXPAND and SAVE intents
 * are handled one at a time on the IntentService worker thread. LOAD and EXPAND replace the static
 * current playlist that callers read with getCurrentPlaylist, and SAVE writes that playlist to a
 * file. CANCEL is intercepted in onStartCommand on the main thread, where it sets volatile flags
 * and cancels the active store or expander while a worker job may still be running. Every state
 * change goes through setStatus, so other components can poll it with readStatus and the
 * isExpanding-style helpers.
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

public class Audio121142_PlaylistManager extends IntentService
{
	/**
	 * Last status set by this instance, kept in memory so broadcastError and the NOT_LOADED
	 * broadcast can attach it without rereading preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so the playlist outlives each service instance and is shared with any caller in the
	 * same process; LOAD and EXPAND replace it, while EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Store and expander of the job in progress, volatile because onStartCommand and onDestroy
	 * cancel them on the main thread while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStore storage = null;
	private volatile PlaylistExpander expander = null;
	
	/**
	 * Set when a CANCEL arrives and never cleared in this instance, so any later LOAD or EXPAND
	 * handled by it reports cancellation; SAVE does not check it.
	 */
	private volatile boolean cancelRequested = false;
	
	public Audio121142_PlaylistManager()
	{
		super("Audio121142_PlaylistManager");
	}
	
	
	
	/**
	 * Returns the loaded playlist only when the store neither failed nor was cancelled and its
	 * timestamp is within maxAgeMillis; otherwise it returns null with the reason left in the
	 * status, and a cancelled load leaves the status unchanged for the caller to report.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist ret = null;
		
		storage = new PlaylistStore();
		
		if (storage != null)
		{
			try
			{
				// The time is taken before loading, so a slow read does not make the file's age
				// look larger.
				long timeNow = System.currentTimeMillis();
				
				storage.load(this, filename);
				
				if (storage.isCancelled() || storage.hasFailed())
				{
					// Cancelled or failed: nothing to return
					if (!storage.isCancelled())
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					// With the default 86400000 ms (24 hours), a timestamp 3600000 ms old passes
					// and gives FRESH, while one 90000000 ms old gives STALE and null.
					long age = timeNow - storage.timestamp;
					
					// A maxAgeMillis of zero or below disables the check; a negative age, meaning
					// a timestamp later than now, counts as stale.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						ret = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return ret;
	}
	
	
	
	/**
	 * Reads the status persisted by setStatus from any context in the process and returns UNKNOWN
	 * when nothing is stored yet; valueOf throws IllegalArgumentException if the stored text names
	 * no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = cw.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			if (prefs.contains("STATUS"))
			{
				ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return ret;
	}
	
	
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	
	
	/**
	 * Writes the playlist to filename and announces PLAYLIST_SAVED. If an argument is missing or
	 * the write throws IOException, it sets ERROR_SAVING and sends the error broadcast instead.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist == null) || (filename == null) || ("".equals(filename)))
		{
			// Error
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			
			// The new store replaces the field, so onDestroy and a CANCEL act on this save job
			// rather than on an earlier load.
			storage = new PlaylistStore(playlist);
			
			if (storage != null)
			{
				try
				{
					storage.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					Intent bin = new Intent();
					bin.setAction("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_SAVED");
					bin.addCategory(Intent.CATEGORY_DEFAULT);
					bin.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
					
					sendBroadcast(bin);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	
	
	/**
	 * Updates the in-memory status and writes its enum name under STATUS; commit writes
	 * synchronously, so a readStatus call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus val)
	{
		status = val;
		
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = null;
		
		if (prefs != null)
		{
			editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", val.name());
				editor.commit();
			}
		}
	}
	
	
	
	/**
	 * Sends the ERROR broadcast with the current status; the filename and playlist ID extras are
	 * added only when non-null, so receivers must allow for them being absent.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent bin = new Intent();
		bin.setAction("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.ERROR");
		bin.addCategory(Intent.CATEGORY_DEFAULT);
		bin.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			bin.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
		if (playlistID != null)
			bin.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		
		sendBroadcast(bin);
	}
	
	
	
	/**
	 * These checks are for callers outside the service and read the persisted status, so they show
	 * the last value written, which a finished or destroyed instance may have left behind.
	 */
	static boolean isExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	
	
	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	
	
	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * Cancels the current store unless a save is in progress, so destroying the service does not
	 * abort a write; the expander is cancelled in either case.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING)
		{
			if (storage != null)
			{
				if (storage.isRunning())
				{	
					storage.state = TaskState.CANCELLED;
				}
				else if (storage.isPending())
				{
					storage.state = TaskState.CANCELLED;
				}
			}
		}
		
		if (expander != null)
		{
			if (expander.isRunning())
				expander.cancel();
			else if (expander.isPending())
				expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the IntentService worker thread, one intent at a time; each branch first sets an
	 * in-progress status so pollers can see that work has begun.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if ("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// The maximum age defaults to 86400000 ms (24 hours) when the extra is absent.
				long maxAgeMillis = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename == null || "".equals(filename))
				{
					// Error
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation takes precedence even when a playlist was loaded, so a CANCEL
					// during the read discards the result.
					if (cancelRequested || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						Intent bin = new Intent();
						bin.setAction("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_LOADED");
						bin.addCategory(Intent.CATEGORY_DEFAULT);
						// The shared playlist is replaced only on success; stale, missing or
						// failed loads keep the previous one.
						setCurrentPlaylist(playlist);
						bin.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
						
						sendBroadcast(bin);
					}
					else
					{
						// Reached for STALE, NOT_FOUND or ERROR_LOADING, and the status extra
						// tells receivers which one.
						Intent bin = new Intent();
						bin.setAction("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");			
						bin.addCategory(Intent.CATEGORY_DEFAULT);
						bin.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
						bin.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
						
						sendBroadcast(bin);
					}
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Copied into a local so that a concurrent setCurrentPlaylist cannot change the
				// source during expansion.
				final Playlist source = currentPlaylist;
				
				if (source != null)
				{
					final String sourceID = source.getId();
					
					// Each ID must name a string-array resource, because getStringArray throws
					// Resources.NotFoundException otherwise, including for the default 0.
					final int filesResID = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResID = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResID = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResID = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
					
					boolean saveAfterExpanding = false;
					
					// A null filename passes this test, so saving can still be requested, and
					// savePlaylist then rejects it with ERROR_SAVING.
					if (!"".equals(filename))
					{
						saveAfterExpanding = intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					Playlist results = null;
					
					// Do the work...
					if (cancelRequested)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Returns before any expander is created, so a CANCEL already received
						// skips all resource reads.
						broadcastError(null, source.getId());
						return;
					}
					else if (source != null)
					{
						Resources r = getResources();
						
						if (r != null)
						{
							expander = new PlaylistExpander(source.getId(), source.getName());
							
							if (expander != null)
							{
								// A CANCEL that came before the expander was stored cancels it here
								if (cancelRequested)
								{
									expander.cancel();
								}
								String[] files = r.getStringArray(filesResID);
								String[] titles = r.getStringArray(titlesResID);
								String[] descriptions = r.getStringArray(descriptionsResID);
								String[] trackTypes = r.getStringArray(trackTypesResID);
								
								results =
									expander
										.setDescription(source.getDescription())
										.withTracks( files, titles, descriptions, trackTypes )
										.build();
							}
						}
					}
					
					// Cancellation is checked before results, so a cancelled expander's output is
					// discarded even if it is non-null.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourceID);
					}
					else if (results != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (results != null)
						{
							Intent bin = new Intent();
							bin.setAction("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bin.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(results);	
							bin.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", results.getId());
							
							sendBroadcast(bin);
						}
						
						// Saving runs after the EXPANDED broadcast and moves the status on through
						// SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(results, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourceID);
					}
				}
				else
				{
					// Error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.action.SAVE".equals(action))
			{
				// The status is set before the shared playlist is read; savePlaylist sets SAVING
				// again once its arguments pass.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				
				savePlaylist(playlist, filename);
			}
			else if ("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	
	
	/**
	 * Runs on the main thread as each intent arrives and before it is queued, so CANCEL acts at
	 * once instead of waiting behind the job it should stop.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startID)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if ("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelRequested = true;
				
				if (storage != null)
					storage.state = TaskState.CANCELLED;
				
				if (expander != null)
					expander.cancel();
				
				// stopSelf with no start ID asks the service to stop, which ends in onDestroy
				// cancelling whatever remains.
				stopSelf();
			}
		}
		
		// Every intent, CANCEL included, is still passed to super, which queues it for
		// onHandleIntent; there CANCEL does nothing.
		return super.onStartCommand(intent, flags, startID);
	}
}
