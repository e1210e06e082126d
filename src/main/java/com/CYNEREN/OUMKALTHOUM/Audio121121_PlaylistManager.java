/*
 * Runs playlist jobs as an IntentService. onStartCommand handles CANCEL right away on the main
 * thread, while onHandleIntent works through LOAD, EXPAND and SAVE intents one at a time on the
 * worker thread. LOAD reads a playlist file through a PlaylistStore and keeps it only if it is
 * young enough. EXPAND rebuilds the shared playlist with a PlaylistExpander from four string-array
 * resources, and SAVE writes the shared playlist to a file. Each step records a PlaylistStatus in
 * a field and in private SharedPreferences for the static queries, puts results in the static
 * currentPlaylist, and announces outcomes by broadcast.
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
 * Cancel and worker state lives in instance fields, which each new instance starts fresh. The
 * playlist is static and outlives any single instance.
 */
public class Audio121121_PlaylistManager extends IntentService {
    
    /**
     * Shared by every instance and by the static accessors. A successful LOAD or EXPAND replaces
     * it, and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Created on the worker thread during EXPAND and cancelled from the main thread by
     * onStartCommand or onDestroy, hence volatile.
     */
    private volatile PlaylistExpander expander;
    /**
     * Holds the store of the current load or save, so CANCEL on the main thread can mark it
     * cancelled while the worker still uses it.
     */
    private volatile PlaylistStore store;
    
    /**
     * Set by CANCEL and never cleared in this instance. After that, LOAD and EXPAND intents
     * handled by the instance end as cancelled.
     */
    private volatile boolean cancelled;
    
    /**
     * Mirrors the last status passed to updateStatus. It feeds the STATUS extra of error and
     * not-loaded broadcasts, and onDestroy checks it to spare a save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    
    public Audio121121_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio121121_PlaylistManager");
    }

    
    /**
     * Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        
        return currentPlaylist;
        
    } // getCurrentPlaylist()
    
    // loadPlaylist()
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
        
        // Is set only on the FRESH path, so every other outcome, including STALE, reaches the
        // caller as null.
        Playlist playlist = null;
        // Kept in the field rather than a local so onStartCommand can cancel the read from the
        // main thread.
        store = new PlaylistStore();
        
        if (store != null) {
            
            try {

                // Taken before the read, so a slow load does not add to the measured age.
                long currentTimeMillis = System.currentTimeMillis();
                
                // Read the stored playlist from the given file
                store.load(Audio121121_PlaylistManager.this, playlistFilename);
                
                // A cancelled read leaves the status at LOADING and a failed read sets
                // ERROR_LOADING; both return null.
                if (!store.isCancelled() && !store.hasFailed()) {
                    
                    // Use the stored playlist unless it is older than maxAgeMillisecs
                    // (a maximum age of 0 or less means no limit)
                    
                    long timeSinceModified = (currentTimeMillis - store.timestamp);
                    
                    // Example with the default maximum age of 86400000 ms: a file stamped 3600000
                    // ms ago is FRESH, and one stamped 90000000 ms ago is STALE. A timestamp 5000
                    // ms ahead of now gives -5000 and is also STALE. A maximum age of 0 or below
                    // accepts any timestamp.
                    if ((maxAgeMillisecs <= 0) 
                            || ((timeSinceModified >= 0) 
                                    && (timeSinceModified <= maxAgeMillisecs))) {

                        // Generate the playlist
                        playlist = store.getPlaylist(Audio121121_PlaylistManager.this);
                        
                        updateStatus(PlaylistStatus.FRESH);
                        
                    } else {
                        
                        updateStatus(PlaylistStatus.STALE);
                        
                    }

                } else if (store.hasFailed()) {
                    
                    // A cancelled read sets nothing here; onHandleIntent reports it as
                    // CANCELLED_LOADING.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    
                } // if (!store.isCancelled() && !store.hasFailed())
                
            } catch (FileNotFoundException fnfex) {
                
                // No stack trace for a missing playlist file
                updateStatus(PlaylistStatus.NOT_FOUND);
                
            } catch (IOException e) {
                
                // FileNotFoundException extends IOException, so its catch has to come first to be
                // reachable.
                e.printStackTrace();
                
                updateStatus(PlaylistStatus.ERROR_LOADING);
                
            } // try...catch - load the file
            
        } // if (store != null)
        
        // A STALE result also returns null, even though the file was read.
        return (playlist);
        
    } // loadPlaylist()
    
    
    /**
     * Reads the persisted status, so any component can query it without a running instance. It
     * returns UNKNOWN if no status was ever stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        
        PlaylistStatus state = PlaylistStatus.UNKNOWN;
        
        // Must use the same preferences name as updateStatus, or this would always read UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager", Context.MODE_PRIVATE);
        
        if ((prefs != null) && prefs.contains("STATUS")) {
            
            // Enum valueOf throws on an unknown name. The key is only written by updateStatus,
            // which always stores a constant's name().
            state = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            
        } // if (prefs != null)
        
        return (state);
        
    } // getStatus()
    
    
    /**
     * Lets callers choose the playlist that a following EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        
        currentPlaylist = playlist;
        
    } // setCurrentPlaylist()
    
    
    // savePlaylist()
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        
        // Every path that does not return after a successful save ends with an error status and broadcast
        
        if ((playlist != null) && (playlistFilename != null) && (!"".equals(playlistFilename))) {

            // SAVE has already set SAVING; repeating it covers the save that follows EXPAND. It
            // also keeps onDestroy from cancelling the store during the write.
            updateStatus(PlaylistStatus.SAVING);
            
            // Replaces any store left from a load, so CANCEL reaches this save.
            store = new PlaylistStore(playlist);

            if (store != null) {

                try {

                    store.save(Audio121121_PlaylistManager.this, playlistFilename);

                    // Committed before the broadcast, so receivers that call getStatus see SAVED.
                    updateStatus(PlaylistStatus.SAVED);

                    Intent playlistSavedIntent = new Intent();
                    playlistSavedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_SAVED");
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

        // Reached on a null playlist, a null or empty file name, or an IOException from save.
        updateStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(playlistFilename, null);

    } // savePlaylist()
    
    
    /**
     * Each change goes to both the field and SharedPreferences.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        
        status = newStatus;
        
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager", Context.MODE_PRIVATE);
        
        if (prefs != null) {
            
            SharedPreferences.Editor editor = prefs.edit();
            
            if (editor != null) {
                
                editor.putString("STATUS", newStatus.name());
                
                // commit() writes synchronously, so getStatus sees the value before any broadcast
                // that follows.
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
        tracksErrorIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.ERROR");
        tracksErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status field, so callers set the status before calling this method.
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
     * EXPANDING counts as loading too, so this is true during either job.
     */
    static boolean isLoading(ContextWrapper context) {
        
        PlaylistStatus state = getStatus(context);
        
        return ((state == PlaylistStatus.LOADING)
                || (state == PlaylistStatus.EXPANDING));
        
    } // isLoading()
    
    
    /**
     * EXPANDING also counts as saving, since an EXPAND may finish with a save.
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
        
        // A store is not cancelled while the status is SAVING, so a write already under way can
        // finish.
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
            
            if ("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.action.LOAD".equals(action)) {
                
                // Set before validation, so isLoading is true even on the bad-file-name path.
                updateStatus(PlaylistStatus.LOADING);
                
                final String playlistFilename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                // The maximum age defaults to 86400000 ms (24 hours); 0 or less disables the age
                // check.
                final long maxAgeMillisecs = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                
                // A null or empty name ends as ERROR_LOADING without reading anything.
                if ((playlistFilename != null) && (!"".equals(playlistFilename))) {

                    Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);
                    
                    // The instance flag, the store's state and a cancelled expander in this
                    // instance each mark the load as cancelled.
                    if (!cancelled && ((store == null) || !store.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
                        
                        if (playlist != null) {
                            
                            if (playlist != null) {

                                Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                
                                // Assigned before broadcasting so a receiver that calls
                                // getCurrentPlaylist gets the new playlist.
                                currentPlaylist = playlist;
                                
                                playlistLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", playlistFilename);
                                
                                sendBroadcast(playlistLoadedIntent);
                                
                            } // if (playlist != null)
                            
                        } else {
                            
                            // This broadcast always includes the file name, which is non-empty on
                            // this path.
                            Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // One of NOT_FOUND, STALE or ERROR_LOADING.
                            playlistNotLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
                            playlistNotLoadedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", playlistFilename);

                            sendBroadcast(playlistNotLoadedIntent);

                        } // if (playlist != null)
                        
                    } else {
                        
                        // Covers a cancelled read and a finished read that a CANCEL overtook; any
                        // loaded playlist is dropped.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                        
                    } // if (!cancelled ...)
                    
                } else {
            
                    // The file name was null or empty, so the FILENAME extra may be missing.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                    
                } // if ((playlistFilename != null) && (!"".equals(playlistFilename)))
                
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.action.EXPAND".equals(action)) {
                
                // Set first so isExpanding, isLoading and isSaving all report true during the job.
                updateStatus(PlaylistStatus.EXPANDING);
                
                // Takes a snapshot of the shared playlist; a null value goes to ERROR_EXPANDING
                // with no id.
                Playlist playlist = currentPlaylist;
                
                if (playlist != null) {
                    
                    // Captured before the local playlist may change or become null, so later error
                    // broadcasts can name the playlist.
                    String currentId = playlist.getId();
                    
                    // Each resource id defaults to 0, which is never a valid resource id, so the
                    // caller must supply all four.
                    final int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String playlistFilename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test; savePlaylist then ends that case with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(playlistFilename) && intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // Handles a CANCEL that came before the work started. The status set here
                    // keeps the checks below from sending a second broadcast.
                    if (cancelled) {
                        
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.getId());
                        playlist = null;
                        
                    } else if (playlist != null) {
                        
                        Resources resources = getResources();
                        
                        if (resources != null) {

                            // Kept in the field so onStartCommand or onDestroy can cancel this
                            // build.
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

                                // Existing tracks are added before the resource tracks, and
                                // build() yields the replacement playlist.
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
                    
                    // Checked before success, so a build that was cancelled mid-run is reported as
                    // cancelled and its result is not kept.
                    if ((status != PlaylistStatus.CANCELLED_EXPANDING) && (expander != null) && expander.isCancelled()) {
                        
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, currentId);
                        
                    } else if (playlist != null) {
                        
                        // Reached only when a playlist was built and not cancelled.
                        updateStatus(PlaylistStatus.EXPANDED);
                        
                        if (playlist != null) {

                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // Replaces the shared playlist before the broadcast goes out.
                            currentPlaylist = playlist;
                            
                            playlistExpandedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            
                            sendBroadcast(playlistExpandedIntent);
                            
                        } // if (playlist != null)
                        
                        // The optional save runs after the EXPANDED broadcast and sends its own
                        // SAVED or ERROR broadcast.
                        if (saveAfterExpanding) {
                        
                            savePlaylist(playlist, playlistFilename);
                            
                        } // if saveAfterExpanding
                        
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {

                        // Reached when the build or resources gave nothing, but not after a
                        // cancel, which has already been reported.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, currentId);

                    } // if (expander ... else if (playlist != null
                    
                } else {
            
                    // There was no shared playlist, so the broadcast carries neither file name nor
                    // id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, null);
                    
                } // if (playlist != null)
                
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.action.SAVE".equals(action)) {
                
                // Saves the shared playlist; if it is null, savePlaylist ends with ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                
                savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
                
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.action.CANCEL".equals(action)) {

                // Cancelling is handled in onStartCommand()
                
            } // if (ACTION_LOAD.equals(action)
            
        } // if (intent != null)
        
    } // onHandleIntent(Intent)

    
    /**
     * Runs on the main thread before the intent is queued, so CANCEL acts even while the worker is
     * busy.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        
        if (intent != null) {
            
            final String action = intent.getAction();
            
            if ("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.action.CANCEL".equals(action)) {
                
                // Volatile, so the worker thread sees it at its next check.
                cancelled = true;
                
                if (store != null) {
                
                    // Marks the active load or save as cancelled, even while SAVING, which
                    // onDestroy would spare.
                    store.state = TaskState.CANCELLED;
                    
                } // if (store != null)
                
                if (expander != null) {
                    
                    expander.cancel();
                    
                } // if (expander != null)
                
                // Stops the service; onDestroy then cancels any store or expander work still
                // pending or running.
                stopSelf();
                
            } // if (ACTION_CANCEL.equals(action))
            
        } // if (intent != null)
        
        // The parent still queues CANCEL for onHandleIntent, which ignores it.
        return (super.onStartCommand(intent, flags, startId));
        
    } // onStartCommand()
    
} // Audio121121_PlaylistManager
