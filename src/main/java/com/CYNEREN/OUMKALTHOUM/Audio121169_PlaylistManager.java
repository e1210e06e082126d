/*
 * Runs playlist jobs on the IntentService worker thread, one queued intent at a time. LOAD reads a
 * stored playlist and checks its age, EXPAND appends tracks from string-array resources to the
 * in-memory playlist, and SAVE writes that playlist to a file. Each job records its progress as a
 * PlaylistStatus, held in a volatile field and also committed to private SharedPreferences, so the
 * static readStatus and is… helpers can query it from any context. Results go out as broadcasts. A
 * CANCEL intent is caught in onStartCommand so that it can interrupt the job that is running.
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

public class Audio121169_PlaylistManager extends IntentService 
{
	/**
	 * Broadcast actions this service sends; each one is sent with CATEGORY_DEFAULT added.
	 */
	private static final String PLAYLIST_LOADED = "com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = "com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_ERROR = "com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.ERROR";
    
	/**
	 * Intents received by the playlist manager will use one of these actions to specify what type of playlist loading / expanding / saving to perform
	 */
	private static final String ACTION_LOAD = "com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.action.SAVE";
	/**
	 * CANCEL is acted on in onStartCommand, before the intent is queued, so onHandleIntent has
	 * nothing left to do when it receives it.
	 */
	private static final String ACTION_CANCEL = "com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.action.CANCEL";
	
	/**
	 * Extra keys read from incoming intents and written into outgoing broadcasts; unlike the
	 * action names, they have no Audio121169 segment.
	 */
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
	 * Private SharedPreferences file that holds only the persisted status, under the STATUS key.
	 */
	private static final String PLAYLIST_MANAGER_PREFERENCES = "com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager";
	
	private static final String STATUS = "STATUS";
	
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms, used when a LOAD intent carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_PLAYLIST_AGE = 1000L * 60 * 60 * 24;		// 24 hours
		
	/**
	 * Static, so it outlives any one service instance and is what EXPAND and SAVE work on; it is
	 * replaced by a successful LOAD or EXPAND, or by setCurrentPlaylist.
	 */
	static private Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread; broadcastError reports this value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL in onStartCommand and checked by LOAD after loading and by EXPAND before and
     * during the build.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }
    
    /**
     * Returns the stored playlist only when the store loads without failing or being cancelled and
     * the age check passes. Otherwise it returns null and leaves the reason in status as STALE,
     * NOT_FOUND or ERROR_LOADING, or keeps LOADING if the store was cancelled. The store is kept
     * in the field so that a CANCEL can mark it mid-load.
     */
    private Playlist loadPlaylist(String fileName, long maxAge_milliseconds)
    {
        Playlist playlist = null;
        
        store = new PlaylistStore();
        if (store != null)
        {
            try
            {
                // The clock is read before loading, so age is measured from when the load started.
                long currentTime_milliseconds = System.currentTimeMillis();
                
                store.load(this, fileName);
                
                // If the store reports cancel without throwing, status stays as the caller set
                // it; a failure reported without throwing sets ERROR_LOADING.
                if (!store.isCancelled() && !store.hasFailed())
                {
                    long fileAge_milliseconds = currentTime_milliseconds - store.timestamp;
                    
                    // A max age of zero or less disables the check, and a negative age (timestamp
                    // later than the clock) counts as stale. Example: max age 86,400,000 and a
                    // file written 90,000,000 ms earlier gives 90,000,000 > 86,400,000, so the
                    // result is STALE and null is returned.
                    if ((maxAge_milliseconds > 0)
                     && ((fileAge_milliseconds < 0)
                      || (fileAge_milliseconds > maxAge_milliseconds)))
                        setStatus(PlaylistStatus.STALE);
                    else
                    {
	                    // The playlist is built from the store only when it is fresh, so a stale
	                    // file never becomes currentPlaylist.
	                    playlist = store.getPlaylist(this);
	                    
	                    setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (!store.isCancelled())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is caught ahead of the broader IOException, so a missing
                // file reports NOT_FOUND rather than ERROR_LOADING.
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
     * Returns the status last committed by setStatus, or UNKNOWN when none has been stored yet.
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
    
    /**
     * Lets other components supply the playlist that a later EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }
    
    /**
     * Any of a null playlist, a null or empty file name, or an IOException falls through to
     * ERROR_SAVING and an error broadcast naming the file.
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
		            
	                // Returning here skips the shared failure path below, which is reached only by
	                // rejected input or a caught IOException.
	                return;
		        }
		        catch (IOException e)
		        {
		            e.printStackTrace();
		            
		        }
	        	
	        }
	    }
	    
    	setStatus(PlaylistStatus.ERROR_SAVING);

    	// The file name is left out of the broadcast when it is null.
    	broadcastError(fileName, null);
	    
    }
    
    /**
     * The field is set first and then the name is committed; commit writes synchronously, so
     * readStatus elsewhere sees the new value once this returns.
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
     * Reports the current status field, so setStatus must be called before this or the broadcast
     * carries the previous status; a null file name or id is omitted.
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
    	
    	// EXPANDING counts as loading here.
    	return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contexWrapper)
    {
    	PlaylistStatus status = readStatus(contexWrapper);
    	
    	// EXPANDING also counts as saving here, so during an expansion both isLoading and isSaving
    	// return true.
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
    	// While status is SAVING the store is left alone; otherwise a pending or running store is
    	// marked cancelled. A running or pending expander is cancelled in every case.
    	if (status != PlaylistStatus.SAVING)
    		if (store != null)
    			if ((store.isPending()) || (store.isRunning()))
    				store.state = TaskState.CANCELLED;

    	if (expander != null)
    		if (expander.isRunning() || expander.isPending())
    			expander.cancel();

    	
        super.onDestroy();
    }

    public Audio121169_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audio121169_PlaylistManager");
        
    }

    /**
     * Runs on the worker thread; a null intent or an unrecognised action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is recorded before the file name is checked, so a rejected request still
                // passes through LOADING on its way to ERROR_LOADING.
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
                    
                    // Cancellation wins over the result: a playlist loaded just before a CANCEL is
                    // discarded and CANCELLED_LOADING is broadcast instead.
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
	    		                // currentPlaylist changes only on success, so a stale or failed
	    		                // load keeps the previous playlist.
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
	    		                // The status left by loadPlaylist, such as STALE or NOT_FOUND,
	    		                // tells receivers why nothing was loaded.
	    		                newIntent.putExtra(EXTRA_STATUS, status.name());
	    		                newIntent.putExtra(EXTRA_FILENAME, fileName);
	    		            
	    		                sendBroadcast(newIntent);
	                    }
                    }
                }
                
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // With no currentPlaylist, this ends at ERROR_EXPANDING with an error broadcast
                // that carries neither a file name nor an id.
                setStatus(PlaylistStatus.EXPANDING);
                
                Playlist playlist = currentPlaylist;
                
                if (playlist != null)
                {
                	// The id is captured first, so cancel and error broadcasts name the playlist
                	// that was being expanded.
                	String oldPlaylistId = playlist.getId();
                    final int trackFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int trackDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing file name passes the empty-string test here, but savePlaylist then
                    // rejects it and ends at ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                  
                    Playlist newPlaylist = null;
                    
                    // A CANCEL that has already been received ends the job before any resources
                    // are read.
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
		                            // Parallel arrays for the added tracks (file names, titles,
		                            // descriptions, types), passed to withTracks in that order;
		                            // each resource id defaults to 0 when its extra is absent.
		                            String[] trackFileNames = resources.getStringArray(trackFilesResId);
		                            String[] trackTitles = resources.getStringArray(trackTitlesResId);
		                            String[] trackDescription = resources.getStringArray(trackDescriptionsResId);
		                            String[] trackTypes = resources.getStringArray(trackTypesResId);
	
		                            // The expander gets the old id and name, then the description,
		                            // the existing tracks and the resource tracks, in that order,
		                            // before build.
		                            newPlaylist = expander
		                            	.setDescription(playlist.getDescription())
		                            	.withTracks(playlist.getTracks())
		                            	.withTracks(trackFileNames, trackTitles, trackDescription, trackTypes)
		                            	.build();
                	    		}
                	    	}
                    	}
                	}
                    
                    // The check runs after build, so a CANCEL that arrives during the build
                    // discards the result.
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
		                    // currentPlaylist is replaced before the broadcast is sent.
		                    currentPlaylist = newPlaylist;
		                    newIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
		                
		                    sendBroadcast(newIntent);
	                    }
	                    
	                    // The save runs after the EXPANDED broadcast, so status moves on from
	                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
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
        		// For valid input savePlaylist sets SAVING again; invalid input goes from here
        		// straight to ERROR_SAVING.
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
        // Runs on the main thread before the intent is queued, so a CANCEL reaches the job the
        // worker thread is running instead of waiting behind it.
        if ((intent != null)
       	 && ACTION_CANCEL.equals(intent.getAction()))
       	{
        	cancelled = true;
        	
            // Setting the state directly flags an in-progress load or save; loadPlaylist and
            // onHandleIntent see it through isCancelled.
            if (store != null)
            	store.state = TaskState.CANCELLED;

        	if (expander != null)
        		expander.cancel();
        	
        	// Stopping the service leads to onDestroy, which also cancels any store or expander
        	// that is still pending or running.
        	stopSelf();
       	}
    	
        // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
        
    }
    
}
