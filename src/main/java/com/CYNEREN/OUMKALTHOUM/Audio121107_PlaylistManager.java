/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. LOAD reads a stored playlist through PlaylistStore and
 * rejects it as STALE when its timestamp falls outside the allowed age; on success it becomes the
 * shared static current playlist. EXPAND builds a new playlist from four string-array resources
 * with PlaylistExpander, replaces the current playlist and can go on to save it, while SAVE writes
 * the current playlist to a file. Every status change goes through setStatus, which keeps it in a
 * field for broadcasts and commits it to private shared preferences so the static helpers can read
 * it from any context. CANCEL is acted on in onStartCommand on the main thread, which sets a flag
 * and cancels whichever store or expander the worker is using, so the worker re-checks these after
 * each step.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class Audio121107_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every instance and static caller: set by a successful LOAD or EXPAND or by
	 * setCurrentPlaylist, and read as the input of EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist = null;
	
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread and
     * read or change them while onHandleIntent is using them on the worker thread; store is
     * replaced by each load and each save.
     */
    private volatile PlaylistStore store = null;
    private volatile PlaylistExpander expander = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
    /**
     * Returns the loaded playlist or null and leaves the status FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING; on cancellation the status is left untouched. A max age of zero or less turns
     * the age check off.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
    	Playlist ret = null;
    	
    	store = new PlaylistStore();
		
		if (store != null) {
	    	
	    	try {
	    		// The time is taken before loading, so the age is measured from when the request
	    		// ran and does not include how long the load took.
	    		long now = System.currentTimeMillis();
	    		
				store.load(this, filename);
				
		    	// A cancelled load returns without touching the status, so the caller's LOADING
		    	// stays in place and the caller reports the cancellation. A failed load is ERROR_LOADING.
		    	if (store.isCancelled() || store.hasFailed()) {
		    			if (!store.isCancelled()) {
		    				setStatus(PlaylistStatus.ERROR_LOADING);
		    			}
		    			return null;
		    	}

				// Example with the default max age of 86,400,000 ms: a timestamp 90,000,000 ms
				// before now gives an age above the limit, so the result is STALE. A negative age
				// means the stored timestamp lies in the future, and that is treated as stale too.
				long age = (now - store.timestamp);
	    		if ( (max_age_millisecs > 0) && ( (age < 0) || (age > max_age_millisecs) ) ) {
	    			setStatus(PlaylistStatus.STALE);
	    			return null;
	    		}
	    		
	    		// FRESH is set only after getPlaylist returns; if getPlaylist throws an
	    		// IOException, the status becomes ERROR_LOADING instead and null is returned.
	    		ret = store.getPlaylist(this);
	    		setStatus(PlaylistStatus.FRESH);

			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return ret;
	}
    
    /**
     * Reads the last status committed by setStatus from the same preferences file, or UNKNOWN if
     * none was ever written. The value survives the service, so a run that stopped mid-task leaves
     * its last status, such as LOADING, in place. valueOf throws IllegalArgumentException if the
     * stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus ret = PlaylistStatus.UNKNOWN;
    	SharedPreferences settings = context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager", MODE_PRIVATE);
    	
		if ((settings != null) && settings.contains("STATUS")) {
			String sret = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			ret = PlaylistStatus.valueOf(sret);
		}
		
		return ret;
    }
    
	/**
	 * Lets other code seed the playlist that EXPAND and SAVE work on, without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * The name passed to the superclass is used for the worker thread.
	 */
	public Audio121107_PlaylistManager() {
		super(Audio121107_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * A null playlist or a null or empty filename skips straight to the error path, which sets
	 * ERROR_SAVING and broadcasts it. On success the status is SAVED and PLAYLIST_SAVED carries
	 * the filename; an IOException from save also ends in ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
    	boolean errorSaving = true;
		
		if ( (playlist != null) && (filename != null) && !"".equals(filename) ) {
			setStatus(PlaylistStatus.SAVING);
			
			store = new PlaylistStore(playlist);
			
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
					intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
					
					this.sendBroadcast(intent);
					// Cleared only after the save and its broadcast both completed, so any
					// exception above falls through to the error report.
					errorSaving = false;
					}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				return;
			}
		}
		if (errorSaving) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The field is set before the commit, so broadcastError, which reads the field, sees the new
	 * value. commit writes synchronously, so a readStatus call made afterwards sees the new
	 * status.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		
		status = newStatus;
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager", MODE_PRIVATE);
        
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra comes from the status field, so setStatus must be called before this. The
	 * filename and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null)
		{
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (playlistId != null)
		{
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		this.sendBroadcast(intent);
	}

	/**
	 * These checks use the persisted status, not the running instance, so they can be called from
	 * any context, even when the service is not running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus s = Audio121107_PlaylistManager.readStatus(context);
		return ( (s == PlaylistStatus.EXPANDING) );
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = Audio121107_PlaylistManager.readStatus(context);
		return ( (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING) );
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = Audio121107_PlaylistManager.readStatus(context);
		return ( (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING) );
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A save in progress is allowed to finish. Otherwise a pending or running store is stopped by
	 * setting its state to CANCELLED directly, and a pending or running expander is stopped
	 * through cancel().
	 */
	@Override
	public void onDestroy() {
		if (status == PlaylistStatus.SAVING) {
			// a running save is not cancelled
		}
		// otherwise cancel store...
		else if ( (store != null) && (    store.isPending() || store.isRunning() ) ) {
			store.state = TaskState.CANCELLED;
		}
		// and/or expander...
		if ( (expander != null) && (expander.isPending() || expander.isRunning()) ) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService.
	 * It will terminate itself after it has no more work to do.
	 */
    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.action.LOAD".equals(action)) {
            	this.setStatus(PlaylistStatus.LOADING);
        		String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
        		// set max age default to 1 day in millisecs. Use <= 0 to disable age check.
        		long defaultMaxAge = 1 * 24 * 60 * 60 * 1000;
        		// The default of 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms fits in an int and is
        		// widened to long; an extra of zero or less disables the age check in
        		// loadPlaylist.
        		long maxAgeMillisecs = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", defaultMaxAge);
        		
            	if ( (filename != null) && !"".equals(filename)) {	
            		playlist = loadPlaylist(filename, maxAgeMillisecs);
        		
        		// Cancellation is checked before the null result, so a cancelled load is reported
        		// as CANCELLED_LOADING rather than NOT_LOADED. An expander cancelled during an
        		// earlier EXPAND handled by the same instance also counts here.
        		if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()) )
        		{
        			this.setStatus(PlaylistStatus.CANCELLED_LOADING);
        			broadcastError(filename, null);
        		}
        		else if (playlist == null)
        		{
        			// Sent for every null result that was not cancelled; the STATUS extra carries
        			// the reason that loadPlaylist set.
        			Intent broadcast = new Intent();
        			broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        			// The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
        			broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
        			broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
        			this.sendBroadcast(broadcast);
        		}
        		else
        		{
        			if (playlist != null)
        			{
        				Intent broadcast = new Intent();
        				broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.PLAYLIST_LOADED");
        				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        				
        				// The shared playlist is replaced only on success, so a failed or stale
        				// load leaves the previous one in place.
        				Audio121107_PlaylistManager.currentPlaylist = playlist;
        				
        				broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
        				this.sendBroadcast(broadcast);
        			}
        		}
    		}
    		else
    		{
				// A missing or empty filename is reported as ERROR_LOADING without any file
				// access.
				setStatus(PlaylistStatus.ERROR_LOADING);
    			broadcastError(filename, null);
    		}
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.action.EXPAND".equals(action)) {
        	// EXPANDING is persisted first, so isExpanding and the other checks report it for the
        	// whole expansion.
        	setStatus(PlaylistStatus.EXPANDING);
        	
        	Playlist currentPlaylist = Audio121107_PlaylistManager.currentPlaylist;
        	if (currentPlaylist != null) {
        	// The id of the input playlist is kept so that error and cancel broadcasts can name
        	// it.
        	String playlistId = currentPlaylist.getId();
        	
        	// Each of the four ids defaults to 0, which is not a valid resource id, so a missing
        	// extra makes getStringArray throw Resources.NotFoundException.
        	int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
    		int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
    		int descriptionsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    		int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    		String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
    		boolean saveAfterExpanding = false;
    		
    		// A null filename also passes this test, because "".equals(null) is false; the save
    		// flag is then read, and savePlaylist later reports ERROR_SAVING for the null name.
    		if (!"".equals(filename)) {
    			saveAfterExpanding = intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
    		}
    		// A CANCEL that arrived before this point stops the expansion before any resources are
    		// read.
    		if (cancelled) {
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			broadcastError(null, currentPlaylist.getId());
    		}
    		else if (currentPlaylist != null) {
    			Resources resources = this.getResources();
    			if (resources != null) {
    				expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
    				if (expander != null) {
	    				// A CANCEL that came after the check above missed this new expander.
	    				if (cancelled) {
	    					expander.cancel();
	    				}
	    				String[] files = resources.getStringArray(filesResId);
	    				String[] titles = resources.getStringArray(titlesResId);
	    				String[] descriptions = resources.getStringArray(descriptionsResId);
	    				String[] trackTypes = resources.getStringArray(trackTypesResId);
	    			
	    				// The four arrays are passed in a fixed order of files, titles,
	    				// descriptions and track types; build() produces the expanded playlist.
	    				playlist = expander.
	        			
	    					withTracks(files, titles, descriptions, trackTypes).
	    					build();
	    			}
	    			else {
	    				playlist = null;
	    			}
    			}
    			else {
    				playlist = null;
    			}
    		}
    		else {
    			playlist = null;
    		}
    		// The branch order matters: a cancellation already reported is not reported twice, an
    		// expander cancelled during build() wins over its result, and a null result counts as
    		// ERROR_EXPANDING.
    		if (status == PlaylistStatus.CANCELLED_EXPANDING) {
    			// the cancellation was already reported above
    		}
    		else if (expander != null && expander.isCancelled()) {
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			broadcastError(null, playlistId);
    		}
    		else if (playlist != null) {
    			
    			// The current playlist is replaced before the optional save, so a later SAVE
    			// request writes the expanded playlist. The broadcast carries the id of the new
    			// playlist.
    			setStatus(PlaylistStatus.EXPANDED);
	    		if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					
					Audio121107_PlaylistManager.currentPlaylist = playlist;
					
					broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
					this.sendBroadcast(broadcast);
	    		}
	    		
	    		// savePlaylist moves the status on from EXPANDED to SAVING, then to SAVED or
	    		// ERROR_SAVING.
	    		if (saveAfterExpanding)
	    		{
	    			savePlaylist(playlist, filename);
	    		}
	    	}
	    	else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
        	}
        	else {
        		// There is no current playlist to expand, so the error broadcast carries neither a
        		// filename nor a playlist id.
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        	}
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.action.SAVE".equals(action)) {
        	// SAVING is set before the inputs are checked, so onDestroy does not cancel the store
        	// during the save. If there is no current playlist or no filename, savePlaylist
        	// changes the status to ERROR_SAVING.
        	setStatus(PlaylistStatus.SAVING);
        	
        	Playlist savePlaylist = Audio121107_PlaylistManager.currentPlaylist;
        	String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
        	
           	savePlaylist(savePlaylist, filename);
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.action.CANCEL".equals(action)) {
        	// cancelling is handled in onStartCommand
        }
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// This runs on the main thread before the intent is queued, so CANCEL takes effect while
    	// the worker is still busy with an earlier request. The flag covers work that has not
    	// created its store or expander yet, and stopSelf ends the service.
    	if (intent != null) {
	        final String action = intent.getAction();
	        if ("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.action.CANCEL".equals(action)) {
	        	cancelled = true;
	        	
	    		if (this.store != null) {
	    			this.store.state = TaskState.CANCELLED;
				}
	    		if ( this.expander != null ) {
	        		this.expander.cancel();
				}
	        	this.stopSelf();
	        }
    	}
        
        // CANCEL is still passed on and queued, so it also reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
    
}
