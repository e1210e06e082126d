package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Start Intents are handled one at a time on a single worker thread by onHandleIntent();
 * onStartCommand() runs on the main thread, and the volatile fields let a CANCEL reach the worker.
 */
public class Audio121128_PlaylistManager extends IntentService
{
	// **************************************************************************************************************
	// private definitions...
	private static Playlist currentPlaylist = null;
	//
	// **************************************************************************************************************
	// private state...
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	//
	/** Use to load and save the playlists as a whole from the file system */
	private volatile PlaylistStore playlistStore = null;
	private volatile PlaylistExpander expander = null;
	//
	private volatile boolean cancelled = false;
	
	// ********************************************************************************************************************************************************************
	// Default constructor (no arg) - we need to supply a name to the IntentService superclass constructor, so we use the class name
	public Audio121128_PlaylistManager()
	{
		super("Audio121128_PlaylistManager");
	}
	
	// *******************************************************************************************************************************************************************
	// Get the Current Playlist that has become stored on completion of either the Load or Expand Action...
	static Playlist getCurrentPlaylist()
	{
		// Static, so it survives this service instance; null until a Load or Expand succeeds or
		// setCurrentPlaylist() is called.
		return currentPlaylist;
	}
	
	// *******************************************************************************************************************************************************************
	// Load the playlist object from the store, provided it is not older than the maximum age...
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		// Every path through the body ends in break, so it runs once and never retries.
		while (playlistStore != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A store cancellation sets no status here and returns null;
				// onHandleIntent() checks the store's cancelled flag afterwards.
				if (true != playlistStore.isCancelled() && true != playlistStore.hasFailed())
				{		
					// A maximum of zero or less disables the check, and a timestamp ahead of now
					// is treated as stale. With the 86400000 ms default, a file 25 hours old has
					// an age of 90000000 ms and is STALE, so null is returned.
					if (maxAgeMillisecs > 0 && (now - playlistStore.timestamp < 0 || now - playlistStore.timestamp > maxAgeMillisecs))
					{
						// The loaded Playlist file is older than the maximum age, so it is too old to be deemed current...
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// Construct the playlist from the loaded store...
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistStore.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				break;
			}
			catch (FileNotFoundException e)
			{
				// Separate from ERROR_LOADING so the PLAYLIST_NOT_LOADED status extra can tell a
				// missing file from a failed read.
				setStatus(PlaylistStatus.NOT_FOUND);
				break;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				break;
			}
		}
		return playlist;
	}
	
	// **************************************************************************************************************************************************************
	// Static method to get the persisted status...
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus returnValue = PlaylistStatus.UNKNOWN;
		
		SharedPreferences playlist_preferences = contextWrapper.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager", Context.MODE_PRIVATE);
		// UNKNOWN is returned when no STATUS is stored. valueOf() throws IllegalArgumentException
		// for a name with no matching constant, so renaming a PlaylistStatus constant breaks
		// reading stored values.
		if (null != playlist_preferences && playlist_preferences.contains("STATUS"))
			returnValue = PlaylistStatus.valueOf(playlist_preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return returnValue;
	}
	
	// **************************************************************************************************************************************************************
	// Set the current playlist...
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	// ************************************************************************************************************************
	// If we have a playlist and a filename we can save the playlist, otherwise report a save error...
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist or a null or empty filename leads directly to ERROR_SAVING and an error
		// broadcast.
		if (null != playlist && null != filename && true != "".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			while (null != playlistStore)
			{
				try
				{
					// Save the playlist under the filename we've been passed
					playlistStore.save(this, filename);
					// Set the save preferences to make a note of the save event...
					setStatus(PlaylistStatus.SAVED);
					// Broadcast that the Playlist was saved...
					Intent intent = new Intent();
					intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// Fall through to report the save error...
				}
				break;
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	// ****************************************************************************
	// Set the status and persist it in the shared preferences...
	private void setStatus(PlaylistStatus value)
	{
		this.status = value;
		SharedPreferences playlist_preferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager", Context.MODE_PRIVATE);
		if (null != playlist_preferences)
		{
			SharedPreferences.Editor preferences_editor = playlist_preferences.edit();
			if (null != preferences_editor)
			{
				preferences_editor.putString("STATUS", value.name());
				// commit() writes synchronously, so another component's getStatus() sees the value
				// as soon as setStatus() returns.
				preferences_editor.commit();
			}
		}
	}

	// **************************************************************************************************************
	// Method to broadcast errors having created a suitable intent...
	private void broadcastError(String filename, String playlistID)
	{
		Intent intent = new Intent();
		intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Taken from the field, so setStatus() has to be called before this method.
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
		if (null != filename)
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
		if (null != playlistID)
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		sendBroadcast(intent);
	}

	
	// **************************************************************************************************************
	// Static method to check from the persisted status whether an Expand action is running
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		// These checks read only the persisted status and need no running service instance.
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	// **************************************************************************************************************
	// Static method to check from the persisted status whether a Load or Expand action is running
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	// **************************************************************************************************************
	// Static method to check from the persisted status whether a Save or Expand action is running
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	// ********************************************************************************************************************
	@Override public void onCreate()
	{
		super.onCreate();
	}
	
	// ********************************************************************************************************************
	@Override public void onDestroy()
	{
		// A save in progress is allowed to finish when the service is destroyed; only a pending or
		// running load is cancelled, and an expansion is cancelled in any status.
		if (status != PlaylistStatus.SAVING)
		{
			// Request cancellation of a pending or running load...
			if (null != playlistStore && (playlistStore.isPending() || playlistStore.isRunning()))
			{
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (null != expander && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}
	
	// ********************************************************************************************************************
	// Override onHandleIntent() to customise load, save and expand Intent action...
	@Override protected void onHandleIntent(Intent intent)
	{
		if (null != intent)
		{
			String intentAction = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager.action.LOAD".equals(intentAction))
			{
				setStatus(PlaylistStatus.LOADING);
				// Get the filename...
				String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// Get the maximum age of the stored playlist, 24 hours by default...
				long maxPlaylistAge = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// 86400000 ms is 24 × 60 × 60 × 1000; passing 0 or less accepts a stored file of
				// any age.
				Playlist playlist = null;
				// Validate the filename given the Manager the go-ahead
				if (null != filename && true != "".equals(filename))
				{
					// Now load the playlist given the maximum age of the local copy...
					playlist = loadPlaylist(filename, maxPlaylistAge);
					// Cancelled means the CANCEL flag, the store, or an expander from an earlier
					// Expand. This takes precedence over a built playlist, and currentPlaylist
					// stays as it was.
					if (cancelled || (null != playlistStore && playlistStore.isCancelled()) || (null != expander && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (null != playlist)
					{
						if (null != playlist)
						{
							// Broadcast that the Playlist was loaded on success...
							Intent broadcast = new Intent();
							broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Store the loaded playlist for others to use as required...
							currentPlaylist = playlist;
							broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
							// currentPlaylist is set before this send, so a receiver calling
							// getCurrentPlaylist() gets the loaded playlist.
							sendBroadcast(broadcast);
						}
					}
					else
					{
						// Broadcast that the Playlist was not loaded on failure...
						Intent broadcast = new Intent();
						broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager.action.EXPAND".equals(intentAction))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expand works only on a playlist already held from a Load, an earlier Expand or
				// setCurrentPlaylist(); with none, the error broadcast has neither filename nor
				// ID.
				Playlist oldPlaylist = currentPlaylist;
				if (null != oldPlaylist)
				{
					String oldPlaylistID = oldPlaylist.getId();
					Playlist playlist = null;
					
					// Get the resource IDs for the source data...
					int files_resId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_resId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions_resId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypes_resId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
					// A null filename is not "" and passes this test; savePlaylist() then rejects
					// it with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A CANCEL received before here skips the build; one received during it is
					// caught by the expander check below.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
						return;
					}
					else
					{
						Resources res = getResources();
						// If a Resources object is available in which to look for the strings for this playlist...
						if (null != res)
						{
							expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getName());
							if (null != expander)
							{
								// A CANCEL that came before the expander was stored cancels it here
								if (cancelled)
								{
									expander.cancel();
								}
								// All four array IDs are required: the 0 default is not a valid
								// resource ID, and getStringArray() throws
								// Resources.NotFoundException for it.
								String[] files = res.getStringArray(files_resId);
								String[] titles = res.getStringArray(titles_resId);
								String[] descriptions = res.getStringArray(descriptions_resId);
								String[] types = res.getStringArray(trackTypes_resId);
								playlist = expander.withTracks(oldPlaylist.getTracks()).setTitle(oldPlaylist.getTitle()).setDescription(oldPlaylist.getDescription()).withTracks(files, titles, descriptions, types).build();
							}
						}
					}
					// Check for cancellation - if so we need to broadcast error to gui on completion...
					if (null != expander && expander.isCancelled())
					{
						// The old playlist ID is sent on error, as no new one exists; success
						// sends the new ID.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistID);
					}
					else if (null != playlist)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (null != playlist)
						{
							// Broadcast that the old Playlist was replaced with a new one, passing the new playlist ID...
							Intent broadcast = new Intent();
							broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);
						}
						// Saving follows the EXPANDED broadcast, so PLAYLIST_EXPANDED arrives
						// before PLAYLIST_SAVED or a save error.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager.action.SAVE".equals(intentAction))
			{	
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager.action.CANCEL".equals(intentAction))
			{
				// Cancellation is handled in onStartCommand()...
			}
		}
	}
	
	// ********************************************************************************************************************************************************************
	// Override onStartCommand() to be able to recognise cancellation Intents and stop the service...
	@Override public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Check for cancellation...
		if (null != intent && "com.CYNEREN.OUMKALTHOUM.Audio121128.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			// Set on the main thread, so the worker sees it while still handling an earlier
			// Intent. Nothing clears it, so it stays set for the rest of this service instance.
			cancelled = true;
			// Request cancellation of any load, save or expansion in progress...
			if (null != playlistStore)
			{
				playlistStore.state = TaskState.CANCELLED;
			}
			if (null != expander)
			{
				expander.cancel();
			}
			// Completing the cancellation Intent but ensuring that onDestroy() is called.
			stopSelf();
		}		
		// The CANCEL Intent still goes on to the queue, where onHandleIntent() does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
}
