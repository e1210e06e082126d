/*
 * Runs playlist jobs one at a time as a background IntentService, choosing LOAD, EXPAND, SAVE or
 * CANCEL by the action of each Intent and reporting each outcome as a broadcast. LOAD reads a file
 * through a new PlaylistStore and keeps the playlist only if its stored timestamp is within a
 * maximum age. EXPAND builds a new playlist from the current one plus four parallel string-array
 * resources, and can save it afterwards; SAVE writes the current playlist. The current playlist is
 * a static field, so EXPAND and SAVE act on whatever LOAD, EXPAND or setCurrentPlaylist stored
 * last. Each status change is also committed to private shared preferences under STATUS, which the
 * static getStatus helpers read from any context.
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

public class Audio121190_PlaylistManager extends IntentService {
	
	/**
	 * Store of the latest load or save; replaced per operation and also read by onStartCommand and
	 * onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStore 				store;
	/**
	 * Set only by EXPAND and kept after build, so the later cancel checks and onDestroy can still
	 * reach it.
	 */
	private volatile PlaylistExpander			expander;
    /**
     * Raised by a CANCEL in onStartCommand; this class only ever sets it to true, so once raised
     * it marks every later job in this instance as cancelled.
     */
    private volatile boolean                    cancelled;
    /**
     * In-memory copy of the last status; setStatus keeps it in step with the preferences value,
     * and broadcastError and onDestroy read it.
     */
    private volatile PlaylistStatus             status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared by every instance of the service and by the static accessors below.
     */
    private static Playlist                     currentPlaylist;
    
    public Audio121190_PlaylistManager() {
        super("Audio121190_PlaylistManager");
    } //PlaylistManager()::Constructor



    /**
     * Lets callers choose the playlist that a later EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    } //setCurrentPlaylist()
    

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    } //getCurrentPlaylist()
    


    /**
     * Returns UNKNOWN when no status has been stored yet; otherwise maps the enum name written by
     * setStatus back to its constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN; //Default
        SharedPreferences session = context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager", Context.MODE_PRIVATE);
        if (session != null) {
            if (session.contains("STATUS")) {
                String statusAsString = session.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                stat = PlaylistStatus.valueOf(statusAsString);
            } 
        }
        return stat;
    } //getStatus()
    

    /**
     * True only while an EXPAND job has stored EXPANDING and not yet replaced it with an outcome.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        boolean result = (status == PlaylistStatus.EXPANDING);
        return result;
    } //isExpanding()

    
    /**
     * True while a LOAD or EXPAND job is in progress according to the persisted status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        boolean result = (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
        return result;
    } //isLoadingOrExpanding()
    
    
    /**
     * True while a save is in progress or an expansion, which may end in a save, is running.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        boolean result = (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
        return result;
    } //isSavingOrExpanding()




    @Override
    public void onCreate() {
        super.onCreate();
    } //onCreate()

    
    /**
     * Runs on the IntentService worker thread, one Intent at a time; actions not matched below are
     * ignored.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        if (workIntent != null) {
            String action = workIntent.getAction();
            
            if ("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                
                String filename = workIntent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                // Default is 86,400,000 ms; a caller-supplied value of 0 or less turns off the age
                // check in loadPlaylist.
                long maxAgeMilliSec = 1000 * 60 * 60 * 24; //24 hours
                maxAgeMilliSec = workIntent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSec);

                // A null filename sends the error broadcast without a FILENAME extra; an empty one
                // includes it.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSec);

                    // Checked after loading because a CANCEL can arrive while loadPlaylist runs;
                    // cancellation then overrides the status loadPlaylist set, and any playlist it
                    // returned is dropped.
                    if (this.cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        // Task was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null result covers STALE, NOT_FOUND and ERROR_LOADING; the STATUS
                        // extra tells receivers which one applied.
                        if (playlist == null) {
                            // Either Playlist could not be loaded from file, or file is stale
                            Intent intent = new Intent();
                            intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", this.status.name());
                            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename); //In case it is needed
                            sendBroadcast(intent);
                        } else {
                            // Playlist loaded successfully and is fresh enough
                            if (playlist != null) {
                                Intent intent = new Intent();
                                intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a playlist that loaded and passed the age check replaces
                                // the shared current playlist.
                                currentPlaylist = playlist;
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename); //In case it is needed
                                sendBroadcast(intent);
                            } //if 
                        } //if
                    } //if
                } //if
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Taken once, so a later change to the static field does not switch playlists
                // partway through this job.
                Playlist playlistToExpand = currentPlaylist;

                Playlist expandedPlaylist = null;
                if (playlistToExpand == null) {
                    // Error expanding: playlist to expand not defined
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {

                    String playlistIdToExpand = playlistToExpand.getId(); //Extract id just in case
                    // Each missing resource id extra defaults to 0.
                    int filesResID = workIntent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = workIntent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = workIntent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = workIntent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = workIntent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");

                    boolean saveAfterExpandingFlag = false;
                    // The save flag is read unless the filename is empty; a null filename passes
                    // this test, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpandingFlag = workIntent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    
                    // A CANCEL already seen skips building entirely and reports the cancellation
                    // here.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistToExpand.getId());
                    } else {
                        if (playlistToExpand != null) {
                            Resources resources = this.getResources();
                            if (resources != null) {

                                // A fresh expander per EXPAND job, created from the id and name of
                                // the playlist being expanded.
                                this.expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
                                if (this.expander != null) {
                                    // A CANCEL that came before the expander was stored cancels it here
                                    if (this.cancelled) {
                                        this.expander.cancel();
                                    }

                                    // These four arrays are handed together to withTracks, one
                                    // entry per resource track in each.
                                    String[] fileRoots = resources.getStringArray(filesResID);
                                    String[] titles = resources.getStringArray(titlesResID);
                                    String[] descriptions = resources.getStringArray(descriptionsResID);
                                    String[] trackTypesAsStrings = resources.getStringArray(trackTypesResID);

                                    // The existing tracks are passed before the resource tracks,
                                    // then build produces the new playlist.
                                    expandedPlaylist = this.expander
                                                            .setDescription(playlistToExpand.getDescription())
                                                            .withTracks(playlistToExpand.getTracks())
                                                            .withTracks(fileRoots, titles, descriptions, trackTypesAsStrings)
                                                            .build();
                                } //if
                            } //if
                        } //if
                    } //if

                    // Prevents a second CANCELLED_EXPANDING broadcast when the early check above
                    // already sent one.
                    if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancellation was already reported above
                    } else if (this.expander != null && this.expander.isCancelled()) {
                        //Task was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistIdToExpand);
                    } else {
                        if (expandedPlaylist == null) {
                            //Error expanding
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError((String) null, playlistIdToExpand);
                        } else {
                            // EXPANDED is stored before the broadcast, so receivers that call
                            // getStatus see the final state.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent intent = new Intent();
                                intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(intent);
                            }

                            // Saving happens after the EXPANDED broadcast, so the status then
                            // moves on to SAVING and then SAVED or ERROR_SAVING.
                            if (saveAfterExpandingFlag) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } //if
                    } //if
                } //if
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = workIntent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                // Saves the shared current playlist; savePlaylist reports an error if none has
                // been set.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand()
			}
        } //LOAD, EXPAND, SAVE, CANCEL 
    } //onHandleIntent()



    /**
     * Called on the main thread as each Intent arrives, before it is queued, so a CANCEL can reach
     * the store and expander while the worker thread is still busy with another job.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            
            if ("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager.action.CANCEL".equals(action)) {
                // Set cancel status
                this.cancelled = true;
                if (this.store != null) {
                    // Signals the running store by writing its state field directly; the store is
                    // expected to notice this itself.
                    this.store.state = TaskState.CANCELLED;                    
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }

                // Asks the service to stop, which leads to onDestroy and its own cancellation
                // pass.
                stopSelf();
            }
        }
        // Every Intent, CANCEL included, is still handed to the superclass, so CANCEL also reaches
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent,flags,startId);
    } //onStartCommand()
    
    
    @Override
    public void onDestroy() {
        // Cooperatively cancel the store task, if it is currently busy and not saving
       	if ((this.store != null) && (this.status != PlaylistStatus.SAVING)) {
       		if (this.store!=null && (this.store.isPending() || (this.store.isRunning()))) { 			
       			this.store.state = TaskState.CANCELLED;
       		}
       	}

        // Cooperatively cancel the expander task, if it is currently busy
        if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        
        super.onDestroy();
    } //onDestroy()

    
    /**
     * Returns the loaded playlist only when the load neither failed nor was cancelled and the file
     * is fresh enough; otherwise it returns null with the reason stored as the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSec) {

        Playlist playlist = null;

        // A new store per call means state left on a store from an earlier load or save does not
        // affect this load.
        this.store = new PlaylistStore(); //Create new load task instance each time 'load' is requested
        if (this.store != null) {
            try {
                // Taken before loading, so the time spent reading the file does not count toward
                // its age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!this.store.isCancelled() && !this.store.hasFailed()) {

                    long fileAge = now - this.store.timestamp;
                    // Example with the default limit: now 1,000,000,000 and timestamp 913,600,000
                    // give an age of 86,400,000, which is not greater than the limit, so FRESH;
                    // one millisecond older gives STALE, as does a timestamp later than now.
                    if (maxAgeMilliSec > 0 && (fileAge < 0 || fileAge > maxAgeMilliSec)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfx) {
                    setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    } //loadPlaylist()

    
    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise saves
     * through a new store and broadcasts PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any loading store, so a later CANCEL or onDestroy acts on this save task.
            this.store = new PlaylistStore(playlist);
            if (this.store != null) {
                try {
                    this.store.save(this, filename);
                    // Reached only if save threw no IOException.
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);

                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                } //catch IOException
            } //if != null
        } //else
    } //savePlaylist()
    
    
    /**
     * Uses commit, which writes synchronously, so a getStatus call made after this returns sees
     * the new value.
     */
    private void setStatus(PlaylistStatus stat) {
        this.status = stat;
        SharedPreferences session = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager", Context.MODE_PRIVATE);
        if (session != null) {
            SharedPreferences.Editor editor = session.edit();
            if (editor != null) {
                editor.putString("STATUS", stat.name());
                editor.commit();
            }
        }
    } //setStatus


    /**
     * The STATUS extra comes from the current status, so callers must call setStatus before this;
     * the filename and playlist id extras are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistIdToExpand) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121190.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", this.status.name());

        if (filename != null) {
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistIdToExpand != null) {
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistIdToExpand);            
        }

        sendBroadcast(intent);
    } //broadcastError()
    
} //class Audio121190_PlaylistManager
