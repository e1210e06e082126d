/*
 * Runs queued LOAD, EXPAND and SAVE requests for one shared playlist on the IntentService worker
 * thread. Each outcome is reported by broadcast, and the latest PlaylistStatus is kept in a field
 * and in SharedPreferences, so other components can poll it through the static helpers. LOAD reads
 * a PlaylistStore and publishes a fresh enough playlist as the static current one; EXPAND appends
 * resource-described tracks to it through a PlaylistExpander; SAVE writes it out. CANCEL acts in
 * onStartCommand on the main thread by setting a flag, marking the active store and expander
 * cancelled and stopping the service. During EXPAND, a cancel recorded before the build falls
 * through to the final check, which skips a second broadcast when CANCELLED_EXPANDING is already
 * set.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121114_PlaylistManager extends IntentService {

    
    // status codes and status-related constants
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Preferences file and key shared by setStatus and getSavedStatus, so a status written by one
     * service instance can still be read after that instance is gone.
     */
    static public final String STATUS_FILENAME = "com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager";
    static public final String STATUS_KEY = "STATUS";
    
    /**
     * Request actions; CANCEL is handled on arrival in onStartCommand, and the worker does nothing
     * with it.
     */
    static public final String ACTION_LOAD =
        "com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.action.LOAD";
    static public final String ACTION_CANCEL =
        "com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.action.CANCEL";
    static public final String ACTION_EXPAND =
        "com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.action.EXPAND";
    static public final String ACTION_SAVE =
        "com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.action.SAVE";

    /**
     * Keys for extras; EXPAND reads the resource IDs and the save flag, LOAD reads the max age,
     * and the filename, status and playlist ID also label outgoing broadcasts.
     */
    static public final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static public final String EXTRA_FILES_RES_ID =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID";
    static public final String EXTRA_FILENAME =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
    static public final String EXTRA_MAX_AGE_MILLISECS =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static public final String EXTRA_PLAYLIST_ID =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID";
    static public final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static public final String EXTRA_STATUS =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS";
    static public final String EXTRA_TITLES_RES_ID =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
    static public final String EXTRA_TRACK_TYPES_RES_ID =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    /**
     * Outcome broadcasts with CATEGORY_DEFAULT; they carry at most a filename, a status name and a
     * playlist ID, so the playlist itself comes from getCurrentPlaylist.
     */
    static public final String BROADCAST_PLAYLIST_EXPANDED =
        "com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static public final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static public final String BROADCAST_PLAYLIST_LOADED =
        "com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static public final String BROADCAST_PLAYLIST_SAVED =
        "com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static public final String BROADCAST_ERROR =
        "com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.ERROR";

    /**
     * Volatile because onStartCommand and onDestroy touch them on the main thread while
     * onHandleIntent uses them on the worker; the cancelled flag, once set by CANCEL, stays set
     * for the life of this instance.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;
    
    /**
     * One playlist for all instances; a successful LOAD or EXPAND replaces it, and EXPAND and SAVE
     * take it as input.
     */
    private static Playlist currentPlaylist;
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Returns UNKNOWN when the key is absent; otherwise it maps the stored name back to its
     * constant, which works because setStatus always stores ps.name().
     */
    static PlaylistStatus getSavedStatus(ContextWrapper c) {
        PlaylistStatus 
            status = PlaylistStatus.UNKNOWN;
        SharedPreferences 
            sp = c.getSharedPreferences(STATUS_FILENAME, MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(
                    sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    
    /**
     * These three checks look only at the most recently persisted status, not at any live task.
     */
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus
            status = getSavedStatus(c);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus
            status = getSavedStatus(c);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper c) {
        PlaylistStatus
            status = getSavedStatus(c);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * The string names the IntentService worker thread.
     */
    public Audio121114_PlaylistManager () {
        super("Audio121114_PlaylistManager");
    }
    
    /**
     * Returns null unless the file is found, readable and fresh. The reason is left in status:
     * STALE, NOT_FOUND, or ERROR_LOADING, also when the store reports failure without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist
            result = null;
        long
            currentTime = 0l,
            ageTime = 0;

        // Kept in the field first, so a CANCEL during the load reaches this store.
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // Taking the time before reading keeps slow reads from making a file look older.
                currentTime = java.lang.System.currentTimeMillis();
                playlistFile.load(this, filename);
                
                // if still operational, do stuff
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // For example, with maxAge 86400000 and a timestamp 3600000 ms before
                    // currentTime, the age is within limits and the playlist is returned as FRESH.
                    ageTime = currentTime - playlistFile.timestamp;
                    // A maxAge at or below zero accepts any age; a negative age, meaning a
                    // timestamp ahead of the clock, is treated as stale.
                    if (maxAge > 0 && (ageTime < 0 || ageTime > maxAge)) {
                        // too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!playlistFile.isCancelled()) {
                    // Only a failure that was not a cancellation sets an error; after a cancel the
                    // status stays LOADING for onHandleIntent to turn into CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch must precede the IOException one, because FileNotFoundException
                // extends it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }
    
    /**
     * Any failure, whether a null playlist, a null or empty filename or an IOException from save,
     * leaves ok false, sets ERROR_SAVING and sends an error broadcast; success sends SAVED with
     * the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean
            ok = false;
        
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Taking over the field lets CANCEL reach the store being written, while onDestroy
            // skips it during SAVING.
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                ok = true;
                // Setting SAVED before broadcasting means polling receivers already see it.
                setStatus(PlaylistStatus.SAVED);
                
                Intent 
                    intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                
                intent.putExtra(EXTRA_FILENAME, filename);
                this.sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // ok becomes true only after save returns, so both the guard and the exception fall
        // through to here.
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null); 
        }
    }
    
    /**
     * Updates the in-memory copy that broadcastError and onDestroy read, and the persisted copy
     * that the static helpers read; commit finishes writing before it returns.
     */
    private void setStatus(PlaylistStatus ps) {
        this.status = ps;
        
        SharedPreferences 
            sp = getSharedPreferences(STATUS_FILENAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor
                editor = sp.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, ps.name());
                editor.commit();
            }
        }
    }
    
    /**
     * The status extra is read from the field, so the caller must set the error status first; null
     * arguments are omitted from the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent 
            intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(intent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is left to finish when the service is destroyed; loads and expansions
        // still pending or running are cancelled.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistFile != null) {
                if (this.playlistFile.isPending() || this.playlistFile.isRunning()) {
                    this.playlistFile.state = TaskState.CANCELLED;
                }
            }
        }
        
        if (this.expander != null) {
            if (this.expander.isPending() || this.expander.isRunning()) {
                this.expander.cancel();
            }
        }

        super.onDestroy();
    }
    
    /**
     * Worker-thread entry point, called once per queued intent in order; each action records its
     * steps with setStatus before broadcasting its outcome.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String
            action = null;
                
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // *** step one of executing the task
                this.setStatus(PlaylistStatus.LOADING);
                String 
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 × 60 × 60 × 1000, one day; passing 0 or less disables the age
                // limit.
                long
                    maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                                86400000L);
                Playlist
                    playlist = null;
                
                // A null or empty filename goes straight to ERROR_LOADING without touching
                // storage.
                if (filename != null && !"".equals(filename)) {
                    playlist = this.loadPlaylist(filename, maxAge);

                    // *** step two of executing the task
                    if (this.cancelled ||
                        (this.playlistFile != null && this.playlistFile.isCancelled()) || 
                        (this.expander != null && this.expander.isCancelled())) {
                        // A CANCEL sets the flag and marks whichever store and expander exist, so
                        // any one mark counts, and a playlist loaded regardless is dropped.
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent 
                                outgoingIntent = new Intent();
                            outgoingIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast, so a receiver calling
                            // getCurrentPlaylist gets the new playlist.
                            currentPlaylist = playlist;
                            outgoingIntent.putExtra(EXTRA_FILENAME, filename);
                            
                            this.sendBroadcast(outgoingIntent);
                        }
                    } else {
                        // Report why the playlist was not loaded; the status
                        // is also kept in SharedPreferences.
                        Intent 
                            outgoingIntent = new Intent();
                        outgoingIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND, or ERROR_LOADING, also when the
                        // store reported failure without throwing.
                        outgoingIntent.putExtra(EXTRA_STATUS, this.status.name());
                        outgoingIntent.putExtra(EXTRA_FILENAME, filename);
                        this.sendBroadcast(outgoingIntent);
                    }
                } else {
                    // filename may be null, ""
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    // The status was set just before, so the broadcast reports ERROR_LOADING.
                    this.broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The local snapshot shadows the static field, so every step below uses the same
                // playlist.
                Playlist
                    playlist = null,
                    currentPlaylist = getCurrentPlaylist();
                
                // *** step one of executing the task
                setStatus(PlaylistStatus.EXPANDING);
                
                // Without a current playlist there is no name or ID to report, so the error
                // broadcast carries neither.
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    
                    // *** needed in a couple of places, so do it once ***
                    String
                        currentPlaylistId = currentPlaylist.getId();
                    
                    // extract parameters from the intent
                    int
                        filesResId = 
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
                        titlesResId = 
                                intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
                        trackTypesResId =
                                intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0),
                        descriptionsResId = 
                                intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    String
                        filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean
                        doSave = false;
                    // An empty filename disables saving, but a null one does not, so doSave may be
                    // true and the save later fails with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        doSave = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    
                    // A cancel seen before any work is reported here once; no expander is built,
                    // and step two then finds the flag and the matching status and stays silent.
                    if (this.cancelled) {
                        // If we've been cancelled, don't do anything more.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else  if (currentPlaylist != null) {
                        Resources
                            resources = this.getResources();
                        if (resources != null) {
                            // *** needed so that cancel() will have an effect
                            expander = new PlaylistExpander(
                                currentPlaylist.getId(),
                                currentPlaylist.getName());
                            
                            if (expander != null) {
                                // A CANCEL that arrived between the flag check and the expander's
                                // creation found nothing to cancel, so the new expander is
                                // cancelled here before building.
                                if (this.cancelled) {
                                    expander.cancel();
                                }
                                // Each ID must name a string-array resource; the extras default to
                                // 0, and getStringArray throws Resources.NotFoundException for an
                                // ID it cannot find.
                                String[]
                                    filenames = resources.getStringArray(filesResId),
                                    titles = resources.getStringArray(titlesResId),
                                    descriptions = resources.getStringArray(descriptionsResId),
                                    trackTypes = resources.getStringArray(trackTypesResId);
                                
                                // The current tracks go in first, then those described by the four
                                // arrays, and build returns the merged playlist.
                                playlist = expander.
                                    withTracks(currentPlaylist.getTracks()).
                                    withTracks(
                                        filenames, 
                                        titles, 
                                        descriptions,
                                        trackTypes).
                                    build();
                            }
                        }
                    }
                    
                 // *** step two of executing the task
                    
                    if (this.cancelled || (expander != null && expander.isCancelled())) {
                        // Prevents a second error broadcast when the cancel was already reported
                        // before expansion; a cancel that arrives during the build still finds
                        // EXPANDING here and is reported.
                        if (this.status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                        }
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        if (playlist != null) {
                            Intent 
                                intent2 = new Intent();
                            intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one, so later SAVE or
                            // EXPAND requests start from it.
                            Audio121114_PlaylistManager.currentPlaylist = playlist;
                            intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            
                            this.sendBroadcast(intent2);
                        }
                        
                        // The save comes after the EXPANDED broadcast and moves the status through
                        // SAVING to SAVED or ERROR_SAVING.
                        if (doSave) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when Resources was unavailable or build returned no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // *** step one of executing the task
                String
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                // SAVING is recorded even if savePlaylist then rejects its input and sets
                // ERROR_SAVING straight away.
                this.setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // ignore it
            }
        }
    }
    
    /**
     * Called on the main thread before the intent is queued, so CANCEL reaches a running task
     * without waiting behind it in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                this.cancelled = true;
                if (this.playlistFile != null) {
                    // The store's state field is written directly, whereas the expander is
                    // cancelled through its cancel method.
                    this.playlistFile.state = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Stopping leads to onDestroy, which again cancels any store or expander still
                // pending or running.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
}
