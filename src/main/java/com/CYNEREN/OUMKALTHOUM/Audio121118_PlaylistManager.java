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
 * IntentService handling LOAD, EXPAND and SAVE one intent at a time on its worker thread. CANCEL
 * is also seen earlier, on the main thread, in onStartCommand. The fields below are volatile
 * because both threads read and write them.
 */
public class Audio121118_PlaylistManager extends IntentService {
	
    /**
     * Mirrors the value persisted by setStatus; broadcastError and onDestroy read this copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelRequested;
    /**
     * Static, so the loaded or expanded playlist outlives this service instance and can be read by
     * other components.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Constructor
	 */
    public Audio121118_PlaylistManager() 
	{
		super("Audio121118_PlaylistManager");
	}
	
	/**
     * Gets the current playlist
     * 
     * @return the currently loaded playlist
     */
    static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
     * Loads a playlist from file
     * 
     * @param filename the filename of the file containing the playlist
     * @param max_age the maximum age (in ms) of the playlist before it is considered stale
     * @return the loaded playlist
     */
	private Playlist loadPlaylist(String filename, long max_age) 
	{
		// Returns null when the file is missing, corrupt, stale, not found or unreadable; only the
		// last three and a corrupt file set a status here.
		Playlist playlist = null;
		long age;
		
		store = new PlaylistStore();
		if(store != null)
		{
			try
			{
				// Taken before open, so time spent opening does not count toward the playlist's
				// age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				
				if(store.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				
				if((!store.isCancelled())&&(!store.hasFailed()))
				{				
					age = now - store.timestamp;
		            // With the default 86,400,000 ms, a file saved 25 h ago (age 90,000,000) is
		            // stale. A negative age, a save time in the future, is stale too. A max_age of
		            // 0 or less turns the check off.
		            if(max_age > 0 && (age < 0 || age > max_age)) 
		            {
		            	setStatus(PlaylistStatus.STALE);
		            }
		            else
		            {
		            	playlist = store.getPlaylist(this);
		            	setStatus(PlaylistStatus.FRESH);
		            }
				} 
			} 
			catch(FileNotFoundException e) 
			{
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
	 * Gets the status of the Playlist Manager
	 * 
	 * @param context the context
	 * @return the status of the Playlist Manager
	 */
	static PlaylistStatus getStatus(ContextWrapper context) 
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// The status lives in preferences so these static checks work from any context without a
		// service instance. The file name is per manager, so the two managers never share a
		// status.
		SharedPreferences pref = context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager" , Context.MODE_PRIVATE);
		
		if ((pref != null)&&(pref.contains("STATUS"))) 
			status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}

	/**
	 * Sets the current Playlist
	 * 
	 * @param playlist the current Playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) 
	{
		currentPlaylist = playlist;
	}

	
	/**
	 * Saves the current playlist to file
	 * @param playlist the playlist
	 * @param filename the filename of the file in which to save the playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) 
	{
		// Only a successful write returns early; a null playlist, a null or empty filename, or an
		// IOException all end in ERROR_SAVING plus an error broadcast.
		if((playlist != null)&&(filename != null)&&(!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if(store == null)
				return;
			try 
			{
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent broadcastIntent2 = new Intent();
				broadcastIntent2.setAction("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent2.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent2.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent2);
				return;
			} 
			catch(IOException e) 
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename,null);
    }

    /**
     * Sets the current status
     * 
     * @param status the status
     */
	private void setStatus(PlaylistStatus status) 
	{
		this.status = status;
		SharedPreferences pref = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager" , Context.MODE_PRIVATE);
		if(pref != null)
		{
			SharedPreferences.Editor e = pref.edit();
			if(e != null)
			{
				e.putString("STATUS", status.name());
				// commit writes synchronously, so the persisted status is in place before any
				// broadcast that follows.
				e.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an error
	 * @param filename the filename of the file containing, or to contain, the playlist
	 * @param id the playlist id
	 */
	private void broadcastError(String filename, String id) 
	{
		Intent broadcastIntent2 = new Intent();
		broadcastIntent2.setAction("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.ERROR");
		broadcastIntent2.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever status was last set, so callers set the status first.
		broadcastIntent2.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS",status.name());
		
		if(filename != null)
			broadcastIntent2.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
		
		if(id != null)
			broadcastIntent2.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", id);
		
		sendBroadcast(broadcastIntent2);
	}
	
	/**
	 * Gets whether the playlist is being expanded
	 * 
	 * @param context the context
	 * @return <i>true</i> if the playlist is being expanded, <i>false</i> otherwise
	 */
	static boolean isExpanding(ContextWrapper context) 
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets whether the playlist is being loaded or expanded
	 * 
	 * @param context the context
	 * @return <i>true</i> if the playlist is being loaded or expanded, <i>false</i> otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) 
	{
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Gets whether the playlist is being saved or expanded
	 * 
	 * @param context the context
	 * @return <i>true</i> if the playlist is being saved or expanded, <i>false</i> otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) 
	{
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy() 
	{
		// Cancel stuff if necessary
		if((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning()))
			store.state = TaskState.CANCELLED;
		
		if((expander != null) && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		
		super.onDestroy();
	}

	/**
	 * Handles an intent
	 * 
	 * @see IntentService
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Playlist playlist;
		String filename, id;
		int files_res, titles_res, descriptions_res, types_res;
		long max_age;
		boolean autosave;
		
		if (intent != null) 
		{
			final String action = intent.getAction();
			
			if(ACTION_LOAD.equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);   //LOADING
				
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default MAX_AGE_MILLISECS, 24 hours.
				max_age = intent.getLongExtra(EXTRA_MAX_AGE, MAX_AGE_MILLISECS);    // 1000 x 60 x 60 x 24 x 1 => MAX_AGE_MILLISECS = 86400000L 

				if((filename != null) && (!"".equals(filename)))
				{
					playlist = loadPlaylist(filename, max_age);
					// The expander may be left over from an earlier EXPAND on this instance. A
					// missing file is also reported as CANCELLED_LOADING.
					if(cancelRequested || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) 
				    {
						setStatus(PlaylistStatus.CANCELLED_LOADING);  //CANCELLED_LOADING
						broadcastError(filename, null);
				    } 
					else if(playlist == null) 
					{
					    Intent broadcastIntent2 = new Intent();
						broadcastIntent2.setAction("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					    broadcastIntent2.addCategory(Intent.CATEGORY_DEFAULT);
					    // Carries the status loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
					    // the last also covering a corrupt file.
					    broadcastIntent2.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS",status.name());
					    broadcastIntent2.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
					    sendBroadcast(broadcastIntent2);
					}
					else 
					{
						if(playlist != null) 
						{
						    Intent broadcastIntent2 = new Intent();
							broadcastIntent2.setAction("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_LOADED");
						    broadcastIntent2.addCategory(Intent.CATEGORY_DEFAULT);
						    // Set before the broadcast so receivers calling getCurrentPlaylist see
						    // the new playlist.
						    setCurrentPlaylist(playlist);
						    broadcastIntent2.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",filename);
						    sendBroadcast(broadcastIntent2);
						}
					}
				} 
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);  //ERROR_LOADING
					broadcastError(filename, null);
				}
			}
			else if(ACTION_EXPAND.equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				playlist = getCurrentPlaylist();
				if(playlist != null)
				{
					// Kept before the playlist is replaced, so error broadcasts carry the original
					// id.
					id = playlist.getId();
					// Resource ids default to 0. getStringArray on an id that does not exist
					// throws Resources.NotFoundException.
					files_res = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titles_res = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptions_res = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					types_res = intent.getIntExtra(EXTRA_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					autosave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_AUTOSAVE, false);

					// cancelRequested is only ever set to true, so once a CANCEL arrives every
					// later intent on this instance ends cancelled.
					if(cancelRequested)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);  //CANCELLED_EXPANDING
						broadcastError(null, playlist.getId());
						playlist = null;
					} 
					else if(playlist != null)
					{
							Resources res = getResources();
							if(res != null)
							{
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if(expander != null)
								{
									// A CANCEL that came after the check above missed this new expander.
									if(cancelRequested)
									{
										expander.cancel();
									}
									String[] files;
									files = res.getStringArray(files_res);
									String[] titles;
									titles = res.getStringArray(titles_res);
									String[] descriptions;
									descriptions = res.getStringArray(descriptions_res);
									String[] types;
									types = res.getStringArray(types_res);
									
									playlist = expander.setTitle(playlist.getTitle())
														.setDescription(playlist.getDescription())
														.withTracks(files, titles, descriptions, types)
														.build();
								}
								else
								{
									playlist = null;
								}
							}
							else
							{
								playlist = null;
							}
					} 
				

					
				
					if((status != PlaylistStatus.CANCELLED_EXPANDING) && (expander != null) && (expander.isCancelled())) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);     //CANCELLED_EXPANDING
						broadcastError(null, id);
					} 
					else if(playlist != null) 
					{
						setStatus(PlaylistStatus.EXPANDED);    //EXPANDED
						
						if(playlist != null) // si pas de problemes
						{
							Intent broadcastIntent2 = new Intent();
							broadcastIntent2.setAction("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the current playlist before the broadcast, so receivers
							// read the expanded one.
							setCurrentPlaylist(playlist);
							broadcastIntent2.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID",playlist.getId());
							sendBroadcast(broadcastIntent2);
						}

						// Runs after the EXPANDED broadcast; the save then sends its own SAVED or
						// ERROR broadcast.
						if(autosave)
							savePlaylist(playlist, filename);
					} 
					else if(status != PlaylistStatus.CANCELLED_EXPANDING)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else 
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);  //ERROR_EXPANDING
					broadcastError(null, null);
				}
				
			} 
			else if(ACTION_SAVE.equals(action)) 
			{
				setStatus(PlaylistStatus.SAVING);
				playlist = getCurrentPlaylist();
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} 
			else if(ACTION_CANCEL.equals(action)) 
			{
				// NOOP
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Handled here on the main thread because onHandleIntent would see CANCEL only after
		// earlier queued intents finish. The intent is still passed on and reaches the NOOP
		// branch.
		if((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) 
		{
			cancelRequested = true;
			if(store != null)
				store.state = TaskState.CANCELLED;
			
			if(expander != null)
				expander.cancel();
			
			// Stopping leads to onDestroy, which also cancels a running expander.
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/** The Constant ACTION_LOAD. */
	public static final String ACTION_LOAD = "com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.action.LOAD";
	
	/** The Constant ACTION_EXPAND. */
	public static final String ACTION_EXPAND = "com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.action.EXPAND";
	
	/** The Constant ACTION_SAVE. */
	public static final String ACTION_SAVE = "com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.action.SAVE";
	
	/** The Constant ACTION_CANCEL. */
	public static final String ACTION_CANCEL = "com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.action.CANCEL";
	
	/** The Constant EXTRA_FILENAME. */
	public static final String EXTRA_FILENAME = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
	
	/** The Constant EXTRA_MAX_AGE. */
	public static final String EXTRA_MAX_AGE = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/** The Constant EXTRA_FILES_RES_ID. */
	public static final String EXTRA_FILES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID";
	
	/** The Constant EXTRA_TITLES_RES_ID. */
	public static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
	
	/** The Constant EXTRA_DESCRIPTIONS_RES_ID. */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	/** The Constant EXTRA_TYPES_RES_ID. */
	public static final String EXTRA_TYPES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/** The Constant EXTRA_AUTOSAVE. */
	public static final String EXTRA_AUTOSAVE = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
    /**
     * The default maximum age of a saved playlist is 24 hours
     */
	public static final long MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24 * 1;  // 86400000L
}
