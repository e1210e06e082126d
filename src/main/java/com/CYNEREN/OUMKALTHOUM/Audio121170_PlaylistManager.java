/*
 * Loads a stored playlist with an age check, expands the in-memory playlist with tracks from
 * string-array resources, or saves it to a file, one queued intent at a time on the IntentService
 * worker thread. Each step records a PlaylistStatus in a volatile field and in private
 * SharedPreferences, which the static helpers read. Outcomes are announced by broadcast, and the
 * playlist is shared through a static field. CANCEL is handled in onStartCommand so that it can
 * reach the running job.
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

public class Audio121170_PlaylistManager extends IntentService 
{
	/**
	 * Broadcast actions sent by this service, each with CATEGORY_DEFAULT added.
	 */
	private static final String PLAYLIST_LOADED = "com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = "com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = "com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = "com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_ERROR = "com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Intents received by the playlist manager will use one of these actions to specify what type of playlist loading / expanding / saving to perform
	 */
	private static final String ACTION_LOAD = "com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.action.SAVE";
	/**
	 * Handled in onStartCommand before queuing; onHandleIntent does nothing with it.
	 */
	private static final String ACTION_CANCEL = "com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.action.CANCEL";
	
	private static final String EXTRA_FILENAME = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Private preferences file holding the status under the STATUS key.
	 */
	private static final String PLAYLIST_MANAGER_PREFERENCES = "com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager";
	
	private static final String STATUS = "STATUS";
	
	/**
	 * 86,400,000 ms, the max age used when a LOAD intent has no max-age extra.
	 */
	private static final long DEFAULT_MAX_PLAYLIST_AGE = 1000L * 60 * 60 * 24;		// 24 hours
		
	/**
	 * Static and shared by every instance; EXPAND and SAVE use it, and a successful LOAD or EXPAND
	 * replaces it.
	 */
	static private Playlist currentPlaylist;
	
	/**
	 * Volatile because it is written on the worker thread and read on the main thread in
	 * onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Returns null unless the load succeeds uncancelled and the age check passes; the reason for a
	 * null result is left in status. The store stays in the field so that a CANCEL can flag it.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge_milliseconds)
	{
		Playlist playlist = null;
		
		store = new PlaylistStore();
		if (store != null)
		{
			try
			{
				long currentTime_milliseconds = System.currentTimeMillis();
				
				store.load(this, fileName);
				
				if (!store.isCancelled() && !store.hasFailed())
				{
					long fileAge_milliseconds = currentTime_milliseconds - store.timestamp;
					
					// Age checking is off when max age ≤ 0, and a negative age counts as stale.
					// For example, a 25-hour-old file against the 24-hour default gives 90,000,000
					// > 86,400,000, which is STALE.
					if ((maxAge_milliseconds > 0)
					 && ((fileAge_milliseconds < 0)
					  || (fileAge_milliseconds > maxAge_milliseconds)))
						setStatus(PlaylistStatus.STALE);
					else
					{
	                    playlist = store.getPlaylist(this);
	                    
	                    setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (!store.isCancelled())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e)
			{
				// Caught before IOException so that a missing file is reported as NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace(); 
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Gives UNKNOWN until setStatus has committed a value.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN; 
		
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (preferences != null)
			if (preferences.contains(STATUS))
				status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
		
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Any of a null playlist, a null or empty file name, or an IOException ends in ERROR_SAVING
	 * plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{

	    if ((playlist != null) && (fileName != null) && !("".equals(fileName)))
	    {
    		setStatus(PlaylistStatus.SAVING);

	        store = new PlaylistStore(playlist);
	        if (store != null)
	        {
		        try
		        {
		        	store.save(this, fileName);
		        	
		            setStatus(PlaylistStatus.SAVED);
		            
		            Intent intent = new Intent();
		            intent.setAction(PLAYLIST_SAVED);
		            intent.addCategory(Intent.CATEGORY_DEFAULT);
		            intent.putExtra(EXTRA_FILENAME, fileName);
		        
		            sendBroadcast(intent);
		            
	                // Skips the shared failure path that follows.
	                return;
		        }
		        catch (IOException e)
		        {
		            e.printStackTrace();
		            
		        }
	        	
	        }
	    }
	    
    	setStatus(PlaylistStatus.ERROR_SAVING);

    	broadcastError(fileName, null);
	    
	}
	
	/**
	 * commit is synchronous, so the stored status is visible to readStatus as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		
		this.status = status;
		
		SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{	
				editor.putString(STATUS, status.name());
				
				editor.commit();
			
			}
			
		}
		
	}
	
	/**
	 * Carries the current status, so it must follow the matching setStatus call; a null file name
	 * or id is not added.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	
		sendBroadcast(intent);
		
	}

	static boolean isExpanding(ContextWrapper contexWrapper)
	{
		return readStatus(contexWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper contexWrapper)
	{
		PlaylistStatus status = readStatus(contexWrapper);
		
		// True for both LOADING and EXPANDING.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper contexWrapper)
	{
		PlaylistStatus status = readStatus(contexWrapper);
		
		// EXPANDING counts as saving too.
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
    	// A store is left running while status is SAVING; a pending or running expander is always
    	// cancelled.
    	if (status != PlaylistStatus.SAVING)
    		if (store != null)
    			if ((store.isPending()) || (store.isRunning()))
    				store.state = TaskState.CANCELLED;

    	if (expander != null)
    		if (expander.isRunning() || expander.isPending())
    			expander.cancel();

		
		super.onDestroy();
	}

	public Audio121170_PlaylistManager()
	{
		super("Audio121170_PlaylistManager");
		
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// Set before the file name is validated, so a missing name goes LOADING then
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge_milliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE);
			  
				if ((fileName == null) || ("".equals(fileName)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(fileName, null);
					
				}
				else
				{
					Playlist playlist = loadPlaylist(fileName, maxAge_milliseconds);
					
					// A CANCEL overrides the load result, even when a playlist was read.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(fileName, null);
						
					}
					else
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent newIntent = new Intent();
								newIntent.setAction(PLAYLIST_LOADED);
								newIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a successful load replaces the shared playlist.
								currentPlaylist = playlist;
								newIntent.putExtra(EXTRA_FILENAME, fileName);
							
								sendBroadcast(newIntent);
							}
						}
						else
						{
							Intent newIntent = new Intent();
							newIntent.setAction(PLAYLIST_NOT_LOADED);
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The receiver learns the reason from this status, such as STALE,
							// NOT_FOUND or ERROR_LOADING.
							newIntent.putExtra(EXTRA_STATUS, status.name());
							newIntent.putExtra(EXTRA_FILENAME, fileName);
						
							sendBroadcast(newIntent);
						}
					}
				}
				
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// With no currentPlaylist the job ends in ERROR_EXPANDING and an error broadcast
				// with no id.
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = currentPlaylist;
				
				if (playlist != null)
				{
					// Kept so that cancel and error broadcasts refer to the playlist that was
					// being expanded.
					String oldPlaylistId = playlist.getId();
					final int trackFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int trackDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test, and savePlaylist later reports
					// ERROR_SAVING for it.
					final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				  
					Playlist newPlaylist = null;
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlist.getId());
						return;
					}
					else
					{
						if (playlist != null)
						{
							Resources resources = getResources();
							
							if (resources != null)
							{
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								
								if (expander != null)
								{
									// A CANCEL that came before the expander was stored cancels it here
									if (cancelled)
									{
										expander.cancel();
									}
									// Parallel arrays of file names, titles, descriptions and
									// types for the added tracks; missing resource-id extras
									// default to 0.
									String[] trackFileNames = resources.getStringArray(trackFilesResId);
									String[] trackTitles = resources.getStringArray(trackTitlesResId);
									String[] trackDescription = resources.getStringArray(trackDescriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
	
									// Existing tracks are added before the resource tracks, after
									// the description.
									newPlaylist = expander
										.setDescription(playlist.getDescription())
										.withTracks(playlist.getTracks())
										.withTracks(trackFileNames, trackTitles, trackDescription, trackTypes)
										.build();
								}
							}
						}
					}
					
					// Checked after build, so a cancel during the build discards the new playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, oldPlaylistId);
						
					}
					else if (newPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (newPlaylist != null)
						{
							Intent newIntent = new Intent();
							newIntent.setAction(PLAYLIST_EXPANDED);
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = newPlaylist;
							newIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
						
							sendBroadcast(newIntent);
						}
						
						// Runs after the EXPANDED broadcast, moving status on to SAVING.
						if (saveAfterExpanding)
							savePlaylist(newPlaylist, fileName);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, oldPlaylistId);
						
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
					
				}
				
			}
			else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist sets SAVING again for valid input; otherwise status becomes
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
			    
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// nothing
			}
			
		}
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// On the main thread, ahead of the queue, so the running job can be interrupted.
		if ((intent != null)
		 && ACTION_CANCEL.equals(intent.getAction()))
	   	{
		   	cancelled = true;
		   	
		    // The store's state is flagged directly, and load checks it through isCancelled.
		    if (store != null)
		    	store.state = TaskState.CANCELLED;

		    if (expander != null)
		    	expander.cancel();
		    
		    stopSelf();
	   	}
		
		// The CANCEL intent is still queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
		
	}
	
}
