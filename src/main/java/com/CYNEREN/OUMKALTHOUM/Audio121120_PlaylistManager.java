/*
 * Runs playlist jobs as an IntentService. onStartCommand acts on CANCEL at once on the main
 * thread, while onHandleIntent works through LOAD, EXPAND and SAVE intents one at a time on the
 * worker thread. LOAD reads a playlist file through a PlaylistStore and keeps it only if it is
 * young enough. EXPAND rebuilds the shared playlist through a PlaylistExpander, adding tracks from
 * four string-array resources. SAVE writes the shared playlist back to a file. Each step records a
 * PlaylistStatus in a field and in private SharedPreferences, so the static query methods can see
 * progress from outside; results land in the static currentPlaylist, and outcomes are announced by
 * broadcasts.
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

/**
 * Worker and cancel state lives in instance fields, which a new instance starts fresh. The
 * playlist lives in a static field, so it outlasts any one instance.
 */
public class Audio121120_PlaylistManager extends IntentService {
    
    /**
     * Shared by every instance of the service and by callers of the static accessors. A successful
     * LOAD or EXPAND replaces it, and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Written by the worker thread in EXPAND and read on the main thread by onStartCommand and
     * onDestroy, hence volatile. It holds the last expander this instance created.
     */
    private volatile PlaylistExpander expander;
    /**
     * Points at the store for the current load or save, so a CANCEL arriving on the main thread
     * can mark it cancelled while the worker is still using it.
     */
    private volatile PlaylistStore store;
    
    /**
     * Set on the main thread by CANCEL and never cleared in this instance. Once set, later LOAD
     * and EXPAND intents handled by the same instance take their cancelled paths.
     */
    private volatile boolean cancelled;
    
    /**
     * In-memory copy of the last status written by updateStatus. broadcastError and the not-loaded
     * broadcast read it for their STATUS extra, and onDestroy reads it to spare a save in
     * progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    
    public Audio121120_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio121120_PlaylistManager");
    }

    
    /**
     * Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        
        return currentPlaylist;
        
    } // getCurrentPlaylist()
    
    // loadPlaylist()
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
        
        // Stays null for every outcome except FRESH, so STALE, NOT_FOUND, ERROR_LOADING and a
        // cancelled read all reach the caller as null.
        Playlist playlist = null;
        // Stored in the field rather than a local so onStartCommand can cancel this load from the
        // main thread.
        store = new PlaylistStore();
        
        if (store != null) {
            
            try {

                // Taken before the read, so the time spent loading does not count toward the
                // playlist's age.
                long currentTimeMillis = System.currentTimeMillis();
                
                // Read the stored playlist from the given file
                store.load(Audio121120_PlaylistManager.this, playlistFilename);
                
                // A cancelled read leaves the status at LOADING and a failed read sets
                // ERROR_LOADING; both return null.
                if (!store.isCancelled() && !store.hasFailed()) {
                    
                    // Use the stored playlist unless it is older than maxAgeMillisecs
                    // (a maximum age of 0 or less means no limit)
                    
                    long timeSinceModified = (currentTimeMillis - store.timestamp);
                    
                    // Example with the default maximum age of 86400000 ms: a timestamp 3600000 ms
                    // in the past gives 3600000, which is in range, so FRESH. A timestamp 90000000
                    // ms old gives STALE. A timestamp 5000 ms in the future gives -5000, which
                    // fails the >= 0 test, so STALE. With a maximum age of 0, any timestamp is
                    // FRESH.
                    if ((maxAgeMillisecs <= 0) 
                            || ((timeSinceModified >= 0) 
                                    && (timeSinceModified <= maxAgeMillisecs))) {

                        // Generate the playlist
                        playlist = store.getPlaylist(Audio121120_PlaylistManager.this);
                        
                        updateStatus(PlaylistStatus.FRESH);
                        
                    } else {
                        
                        updateStatus(PlaylistStatus.STALE);
                        
                    }

                } else if (store.hasFailed()) {
                    
                    // Only the failed case sets a status here; a cancelled read is left for
                    // onHandleIntent to report as CANCELLED_LOADING.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    
                } // if (!store.isCancelled() && !store.hasFailed())
                
            } catch (FileNotFoundException fnfex) {
                
                // No stack trace for a missing playlist file
                updateStatus(PlaylistStatus.NOT_FOUND);
                
            } catch (IOException e) {
                
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // or this clause would take missing files too.
                e.printStackTrace();
                
                updateStatus(PlaylistStatus.ERROR_LOADING);
                
            } // try...catch - load the file
            
        } // if (store != null)
        
        // A STALE result also returns null, even though the file was read.
        return (playlist);
        
    } // loadPlaylist()
    
    
    /**
     * Reads the status persisted by updateStatus, so any component can ask even when no instance
     * is running. It returns UNKNOWN if nothing was ever written.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        
        PlaylistStatus state = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager", Context.MODE_PRIVATE);
        
        if ((prefs != null) && prefs.contains("STATUS")) {
            
            // Enum valueOf throws on a name that is not a constant. Only updateStatus writes this
            // key, and it always stores a constant's name().
            state = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            
        } // if (prefs != null)
        
        return (state);
        
    } // getStatus()
    
    
    /**
     * Lets callers replace the playlist that a following EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        
        currentPlaylist = playlist;
        
    } // setCurrentPlaylist()
    
    
    // savePlaylist()
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        
        // Every path that does not return after a successful save ends with an error status and broadcast
        
        if ((playlist != null) && (playlistFilename != null) && (!"".equals(playlistFilename))) {

            // The SAVE action has already set SAVING. Setting it again here covers the save that
            // follows EXPAND, and it keeps onDestroy from cancelling the store mid-write.
            updateStatus(PlaylistStatus.SAVING);
            
            // Replaces any store left from a load, so a later CANCEL targets this save.
            store = new PlaylistStore(playlist);

            if (store != null) {

                try {

                    store.save(Audio121120_PlaylistManager.this, playlistFilename);

                    // The status is committed before the broadcast, so a receiver that calls
                    // getStatus sees SAVED.
                    updateStatus(PlaylistStatus.SAVED);

                    Intent playlistSavedIntent = new Intent();
                    playlistSavedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistSavedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", playlistFilename);

                    sendBroadcast(playlistSavedIntent);

                    // Returning here is the only way to skip the error tail below.
                    return;

                } catch (IOException e) {

                    e.printStackTrace();

                } // try...catch

            } // if (store != null)

        } // if ((playlist != null) && (playlistFilename != null)

        // Reached for a null playlist, a null or empty file name, or an IOException from save. The
        // error broadcast carries the file name only when it is non-null.
        updateStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(playlistFilename, null);

    } // savePlaylist()
    
    
    /**
     * Each change is written both to the field and to SharedPreferences.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        
        status = newStatus;
        
        // This preferences name and the STATUS key must match getStatus, or the static queries
        // will read UNKNOWN.
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager", Context.MODE_PRIVATE);
        
        if (prefs != null) {
            
            SharedPreferences.Editor editor = prefs.edit();
            
            if (editor != null) {
                
                editor.putString("STATUS", newStatus.name());
                
                // commit() writes synchronously, so the new status is visible to getStatus before
                // any broadcast that follows.
                editor.commit();
                
            } // if (editor != null)
            
        } // if (prefs != null)
        
    } // updateStatus()
    
    
    /**
     * Sends the generic ERROR broadcast; the file name and playlist id extras are added only when
     * non-null.
     */
    private void broadcastError(String playlistFilename, String playlistId) {

        Intent tracksErrorIntent = new Intent();
        tracksErrorIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager.broadcast.ERROR");
        tracksErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status field, so callers must call updateStatus before broadcastError for the
        // extra to name the right failure.
        tracksErrorIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
        
        if (playlistFilename != null) {
            
            tracksErrorIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", playlistFilename);
            
        } // if (playlistFilename != null)
        
        if (playlistId != null) {
            
            tracksErrorIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistId);
            
        } // if (playlistId != null)
        
        sendBroadcast(tracksErrorIntent);

    } // broadcastError()
    
    
    /**
     * True only while EXPANDING is the persisted status.
     */
    static boolean isExpanding(ContextWrapper context) {
        
        return (getStatus(context) == PlaylistStatus.EXPANDING);
        
    } // isExpanding()
    
    
    /**
     * EXPANDING counts as loading too, so this is true during either kind of job.
     */
    static boolean isLoading(ContextWrapper context) {
        
        PlaylistStatus state = getStatus(context);
        
        return ((state == PlaylistStatus.LOADING)
                || (state == PlaylistStatus.EXPANDING));
        
    } // isLoading()
    
    
    /**
     * EXPANDING also counts as saving, since an EXPAND may end with a save.
     */
    static boolean isSaving(ContextWrapper context) {
        
        PlaylistStatus state = getStatus(context);
        
        return ((state == PlaylistStatus.SAVING)
                || (state == PlaylistStatus.EXPANDING));
        
    } // isSaving()
    
    
    // ********************************************************************************************
    // OVERRIDDEN INHERITED METHODS
    // ********************************************************************************************
    
    @Override
    public void onCreate() {
        super.onCreate();
    } // onCreate()
    
    
    @Override
    public void onDestroy() {
        
        // A store is not cancelled while the status is SAVING, so a write already under way is
        // left alone.
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning())) {
            
            store.state  = TaskState.CANCELLED;
            
        } // if (store != null)
        
        // Cancels a build that is still pending or running when the service goes away.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            
            expander.cancel();
            
        } // if (expander != null)
        
        super.onDestroy();
        
    } // onDestroy()

    
    /**
     * 
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        // IntentService may deliver a null intent, which is skipped here.
        if (intent != null) {
            
            final String action = intent.getAction();
            
            if ("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager.action.LOAD".equals(action)) {
                
                // Set before the file name is checked, so isLoading is true for the whole job,
                // including the error path.
                updateStatus(PlaylistStatus.LOADING);
                
                final String playlistFilename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                // The maximum age defaults to 86400000 ms (24 hours); a value of 0 or less turns
                // the age check off.
                final long maxAgeMillisecs = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                
                // A null or empty name never reaches loadPlaylist and ends as ERROR_LOADING.
                if ((playlistFilename != null) && (!"".equals(playlistFilename))) {

                    Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);
                    
                    // Any of three signals marks the load cancelled: the instance flag, the
                    // store's own state, or a cancelled expander left in this instance.
                    if (!cancelled && ((store == null) || !store.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
                        
                        if (playlist != null) {
                            
                            if (playlist != null) {

                                Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                
                                // Set before the broadcast so a receiver that calls
                                // getCurrentPlaylist gets the new playlist.
                                currentPlaylist = playlist;
                                
                                playlistLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", playlistFilename);
                                
                                sendBroadcast(playlistLoadedIntent);
                                
                            } // if (playlist != null)
                            
                        } else {
                            
                            // Unlike the error broadcast, this one always carries the file name,
                            // which is known to be non-empty here.
                            Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is NOT_FOUND, STALE or ERROR_LOADING.
                            playlistNotLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
                            playlistNotLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", playlistFilename);

                            sendBroadcast(playlistNotLoadedIntent);

                        } // if (playlist != null)
                        
                    } else {
                        
                        // Covers a cancelled read as well as a completed read that a CANCEL
                        // overtook; any loaded playlist is dropped.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                        
                    } // if (!cancelled ...)
                    
                } else {
            
                    // Here the file name was null or empty, so the broadcast may have no FILENAME
                    // extra.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                    
                } // if ((playlistFilename != null) && (!"".equals(playlistFilename)))
                
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager.action.EXPAND".equals(action)) {
                
                // Set first so isExpanding, isLoading and isSaving all report true while the job
                // runs.
                updateStatus(PlaylistStatus.EXPANDING);
                
                // Takes a snapshot of the shared playlist; a null value ends as ERROR_EXPANDING
                // with no id.
                Playlist playlist = currentPlaylist;
                
                if (playlist != null) {
                    
                    // Saved before the local playlist can be replaced or set to null, so every
                    // later error broadcast can still name the playlist.
                    String currentId = playlist.getId();
                    
                    // Each resource id defaults to 0, which is never a valid resource id, so all
                    // four must be supplied for getStringArray to succeed.
                    final int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String playlistFilename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                    // A null file name passes the empty-string test, so saving can still be
                    // requested; savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(playlistFilename) && intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // Handles a CANCEL that came before the work started. The status set here
                    // stops the later checks from sending a second broadcast.
                    if (cancelled) {
                        
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.getId());
                        playlist = null;
                        
                    } else if (playlist != null) {
                        
                        Resources resources = getResources();
                        
                        if (resources != null) {

                            // Stored in the field so a CANCEL can reach this build through
                            // onStartCommand.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            
                            if (expander != null) {
                                // A CANCEL that came after the check above missed this new expander.
                                if (cancelled) {
                                    expander.cancel();
                                }
                                
                                String [] fileNames = resources.getStringArray(filesResId);
                                String [] titles = resources.getStringArray(titlesResId);
                                String [] descriptions = resources.getStringArray(descriptionsResId);
                                String [] trackTypes = resources.getStringArray(trackTypesResId);

                                // Existing tracks go in first and the resource tracks after them.
                                // build() produces the replacement playlist.
                                playlist = expander
                                        .withTracks(playlist.getTracks())
                                        .withTracks(fileNames, titles, descriptions, trackTypes)
                                        .build();
                                
                            } else {
                                
                                playlist = null;
                                
                            } // if (expander != null)
                            
                        } else {
                            
                            playlist = null;
                            
                        } // if (resources != null)
                        
                    } // if (cancelled ... else if (playlist != null)
                    
                    // Checked before success, so a build that was cancelled while running is
                    // reported as cancelled and its result is discarded.
                    if ((status != PlaylistStatus.CANCELLED_EXPANDING) && (expander != null) && expander.isCancelled()) {
                        
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, currentId);
                        
                    } else if (playlist != null) {
                        
                        // Reached only when the build returned a playlist and was not cancelled.
                        updateStatus(PlaylistStatus.EXPANDED);
                        
                        if (playlist != null) {

                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // The expanded playlist replaces the shared one before receivers hear
                            // of it.
                            currentPlaylist = playlist;
                            
                            playlistExpandedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            
                            sendBroadcast(playlistExpandedIntent);
                            
                        } // if (playlist != null)
                        
                        // The save runs after the EXPANDED broadcast, so it moves the status on to
                        // SAVED or ERROR_SAVING and sends its own broadcast.
                        if (saveAfterExpanding) {
                        
                            savePlaylist(playlist, playlistFilename);
                            
                        } // if saveAfterExpanding
                        
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {

                        // Reached when the build returned null or resources were unavailable, but
                        // not after a cancel, which has already been reported.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, currentId);

                    } // if (expander ... else if (playlist != null
                    
                } else {
            
                    // There was no shared playlist to expand, so no id is available for the
                    // broadcast.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, null);
                    
                } // if (playlist != null)
                
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager.action.SAVE".equals(action)) {
                
                // Saves from the shared playlist; if it is null, savePlaylist reports
                // ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                
                savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
                
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager.action.CANCEL".equals(action)) {

                // Cancelling is handled in onStartCommand()
                
            } // if (ACTION_LOAD.equals(action)
            
        } // if (intent != null)
        
    } // onHandleIntent(Intent)

    
    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
     * is still busy with an earlier job.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        
        if (intent != null) {
            
            final String action = intent.getAction();
            
            if ("com.CYNEREN.OUMKALTHOUM.Audio121120.PlaylistManager.action.CANCEL".equals(action)) {
                
                // The flag is volatile, so the worker sees it at its next check.
                cancelled = true;
                
                if (store != null) {
                
                    // Marks the active load or save as cancelled. Unlike onDestroy, this happens
                    // even while SAVING.
                    store.state = TaskState.CANCELLED;
                    
                } // if (store != null)
                
                if (expander != null) {
                    
                    expander.cancel();
                    
                } // if (expander != null)
                
                // Asks the service to stop; onDestroy then cancels any store or expander work that
                // is still pending or running.
                stopSelf();
                
            } // if (ACTION_CANCEL.equals(action))
            
        } // if (intent != null)
        
        // The parent queues every intent, CANCEL included, for onHandleIntent, where CANCEL does
        // nothing.
        return (super.onStartCommand(intent, flags, startId));
        
    } // onStartCommand()
    
} // Audio121120_PlaylistManager
