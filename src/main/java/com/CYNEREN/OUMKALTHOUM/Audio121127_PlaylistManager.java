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
 * Each start Intent is handled in turn on one worker thread by onHandleIntent(), while
 * onStartCommand() runs on the main thread; the volatile fields carry a CANCEL across.
 */
public class Audio121127_PlaylistManager extends IntentService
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
	public Audio121127_PlaylistManager()
	{
		super("Audio121127_PlaylistManager");
	}
	
	// *******************************************************************************************************************************************************************
	// Get the Current Playlist that has become stored on completion of either the Load or Expand Action...
	static Playlist getCurrentPlaylist()
	{
		// Static, so it outlives this service instance; null until a Load or Expand succeeds or
		// setCurrentPlaylist() is called.
		return currentPlaylist;
	}
	
	// *******************************************************************************************************************************************************************
	// Load the playlist object from the store, provided it is not older than the maximum age...
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		// The body runs at most once: every path ends in break, so nothing is retried.
		while (playlistStore != null)
		{
			try
			{
				// Read before load(), so the time spent loading does not add to the file's age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// On a store cancellation no status is set here and null is returned, while a store
				// error sets ERROR_LOADING; onHandleIntent() checks the store's cancelled flag itself.
				if (true != playlistStore.isCancelled() && true != playlistStore.hasFailed())
				{		
					// A maximum of zero or less turns the check off, and a future timestamp counts
					// as stale. With the 86400000 ms default, a file written 25 hours ago is
					// 90000000 ms old and STALE, so null is returned.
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
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				break;
			}
			catch (FileNotFoundException e)
			{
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
		
		SharedPreferences playlist_preferences = contextWrapper.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager", Context.MODE_PRIVATE);
		// With no stored STATUS, UNKNOWN is returned. valueOf() throws IllegalArgumentException
		// for an unmatched name, so renaming a PlaylistStatus constant breaks reading values
		// already stored.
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
		// A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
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
					intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.PLAYLIST_SAVED");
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

	// ************************************************************************************************************************
	// Set the status and persist it in the shared preferences...
	private void setStatus(PlaylistStatus value)
	{
		this.status = value;
		SharedPreferences playlist_preferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager", Context.MODE_PRIVATE);
		if (null != playlist_preferences)
		{
			SharedPreferences.Editor preferences_editor = playlist_preferences.edit();
			if (null != preferences_editor)
			{
				preferences_editor.putString("STATUS", value.name());
				// commit() writes synchronously, so getStatus() called elsewhere sees the new
				// value once setStatus() returns.
				preferences_editor.commit();
			}
		}
	}

	// **************************************************************************************************************
	// Method to broadcast errors having created a suitable intent...
	private void broadcastError(String filename, String playlistID)
	{
		Intent intent = new Intent();
		intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read from the field, so callers must call setStatus() before this method.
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
		// A save in progress is left to finish on destruction; only a pending or running load is
		// cancelled, while an expansion is cancelled whatever the status.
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
			if ("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.action.LOAD".equals(intentAction))
			{
				setStatus(PlaylistStatus.LOADING);
				// Get the filename...
				String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
				// Get the maximum age of the stored playlist, 24 hours by default...
				long maxPlaylistAge = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// The default of 86400000 ms is 24 × 60 × 60 × 1000; an age of 0 or less accepts
				// the file however old it is.
				Playlist playlist = null;
				// Validate the filename given the Manager the go-ahead
				if (null != filename && true != "".equals(filename))
				{
					// Now load the playlist given the maximum age of the local copy...
					playlist = loadPlaylist(filename, maxPlaylistAge);
					// Any of three counts as cancelled: the CANCEL flag, the store, or an expander
					// left by an earlier Expand. It wins over a built playlist, leaving
					// currentPlaylist unchanged.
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
							broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Store the loaded playlist for others to use as required...
							currentPlaylist = playlist;
							broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
							// currentPlaylist is assigned before this send, so receivers calling
							// getCurrentPlaylist() get the loaded playlist.
							sendBroadcast(broadcast);
						}
					}
					else
					{
						// Broadcast that the Playlist was not loaded on failure...
						Intent broadcast = new Intent();
						broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Says why nothing was loaded, such as STALE, NOT_FOUND or ERROR_LOADING.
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
			else if ("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.action.EXPAND".equals(intentAction))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expand needs a playlist already held from a Load, an earlier Expand or
				// setCurrentPlaylist(); without one, the error broadcast carries neither filename
				// nor ID.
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
					// it and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A CANCEL that arrived earlier skips the build; it and one arriving during the
					// build are reported by the cancellation check below.
					if (cancelled)
					{
						// Reported once, by the cancellation check below...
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
								// All four array IDs must be supplied: the 0 default is not a
								// valid resource ID, and getStringArray() throws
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
					if (cancelled || (null != expander && expander.isCancelled()))
					{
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
							broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);
						}
						// Runs after the EXPANDED broadcast, so receivers see PLAYLIST_EXPANDED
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
			else if ("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.action.SAVE".equals(intentAction))
			{	
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.action.CANCEL".equals(intentAction))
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
		if (null != intent && "com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			// Set on the main thread, so the worker sees it while still handling an earlier
			// Intent. It is never cleared, so it holds for the rest of this service instance.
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
		return super.onStartCommand(intent, flags, startId);
	}
}
