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
 * Playlist Manager is a service that an application can use to load from
 * and save to storage media a Playlist, and to expand it. The work is done
 * on the background thread of the IntentService. The service holds its status
 * in a shared preference file accessible to other activities and services in
 * the application, so that they can check whether an operation is still pending.
 */

public class Audio121183_PlaylistManager extends IntentService {
    /**
     * Stores the current Playlist.
     */
    private static Playlist currentPlaylist; 
    
    /**
     * Status of the Playlist Manager service. Every change is also persisted
     * to the shared preference file.
     */

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;               
    
    /**
     * Responsible for loading and saving playlists to persistent storage media. 
     */
    private volatile PlaylistStore storage;
    
    /**
     * Responsible for expanding the current playlist. 
     */
    private volatile PlaylistExpander expander;
    
    /**
     * Set once a CANCEL action has been received.
     */
    private volatile boolean cancelled;

    /**
     * The name passed to the superclass labels the IntentService worker thread on which
     * onHandleIntent runs, one intent at a time.
     */
    public Audio121183_PlaylistManager() {
        super("Audio121183_PlaylistManager");
    }

    /**
     * The playlist is a static field, so every instance shares it and it outlives one service
     * instance while the process lives. Receivers of the LOADED and EXPANDED broadcasts read the
     * result through this method.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads and returns a Playlist object from the specified file, or NULL if unsuccessful.
     * 
     * @param filename Name of the file containing the Playlist.
     * @param maxAgeMillisecs If positive, indicates the longest time in milliseconds between
     * the Playlist's timestamp and the current system time for which the Playlist may be
     * considered fresh and returned.
     * 
     * @return The requested Playlist object, or NULL if the Playlist file was not found,
     * could not be loaded or is considered stale based on the value of [maxAgeMillisecs].
     */
    
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	/**
    	 * Return object. 
    	 */
        Playlist playlist = null;           
        /**
         * Create a new storage object.
         */
        storage = new PlaylistStore();     
        /**
         * If we succeeded in creating the storage object, try to load and return
         * the requested Playlist.
         */
        if (storage != null) {
            try {
                // The clock is read before loading, so age is measured from when the request was
                // handled. Example: with maxAgeMillisecs 86400000 (one day), a timestamp 90000000
                // ms before now is stale. A timestamp in the future gives a negative age, which is
                // also stale. A maxAgeMillisecs of zero or less skips the check, so any age is
                // accepted.
                long now = System.currentTimeMillis();
                /**
                 * Try to load the Playlist file. 
                 */
                storage.load(this, filename);
                /**
                 * If loading was cancelled or failed, return NULL.
                 */
                if (storage.isCancelled() || storage.hasFailed()) {
                    // will leave current playlist intact
                    if (storage.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                	/**
                	 * How old is the saved Playlist?
                	 */
                    long age = now - storage.timestamp;
                    /**
                     * Return NULL if the age is negative or greater than the max age in
                     * milliseconds, as evaluated by the system clock.
                     */
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        // will leave current playlist intact
                        setStatus(PlaylistStatus.STALE);
                    } else {
                    	/**
                    	 * Retrieves the loaded playlist from the storage object.
                    	 */
                        playlist = storage.getPlaylist(this);
                        // Only this path returns a non-null playlist. If storage reports cancelled
                        // without throwing, no status is set here, so the caller's LOADING status
                        // stays.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is an IOException, so this catch must come before the
                // general one or the code will not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        /**
         * Return loaded Playlist (or else NULL if loading was unsuccessful).
         */
        return playlist;
    }

    /**
     * Reads the persisted state of the Playlist Manager service to determine whether it is
     * currently loading, saving or expanding a Playlist.
     * 
     * @return the stored status, or UNKNOWN if none has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;   // default
        /**
         * Retrieve the shared preference file used by the Playlist Manager to persist its
         * state.
         */
        SharedPreferences pm = cw.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager",
                Context.MODE_PRIVATE);
        // With no STATUS stored yet, for example before setStatus has ever run, the result is
        // UNKNOWN. The file name must match the one setStatus writes, or readers always see
        // UNKNOWN.
        if (pm != null && pm.contains("STATUS")) {
            String statusStr = pm.getString("STATUS", 
                    PlaylistStatus.UNKNOWN.name()); 
            
            // valueOf throws IllegalArgumentException for any string that is not a constant name.
            // Renaming or removing a PlaylistStatus constant therefore makes values already
            // stored under the old name throw here.
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    /**
     * Replaces the shared playlist that EXPAND and SAVE work on. A null here makes EXPAND report
     * ERROR_EXPANDING and SAVE report ERROR_SAVING.
     */
    static void setCurrentPlaylist(Playlist playlist) {
       Audio121183_PlaylistManager.currentPlaylist = playlist; 
    }

    /**
     * Stores the specified Playlist object to the device's persistent storage 
     * media for later use. Creates or overwrites a storage file with name [filename].
     * 
     * @param filename Name of the file where the Playlist is to be saved.
     */
    
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename and an empty filename all end as ERROR_SAVING. With a
        // null filename, the error broadcast carries no FILENAME extra.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        storage = new PlaylistStore(playlist);
        if (storage == null) {
            return;
        }

        try {
            storage.save(this, filename);
            // SAVED is stored before the broadcast, so a receiver calling readStatus sees the
            // finished state.
            setStatus(PlaylistStatus.SAVED);
            /**
             * Tell listeners that the playlist has been saved to [filename].
             */
            Intent mIntent = new Intent();
            mIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_SAVED");
            mIntent.addCategory(Intent.CATEGORY_DEFAULT);                   
            mIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(mIntent);

        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is set first because broadcastError and the NOT_LOADED broadcast read the field,
     * not the preference file. commit writes synchronously, so readStatus sees the new value as
     * soon as this returns. It blocks the calling thread, which is the worker thread for every
     * call from onHandleIntent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPref = 
                getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is taken from the status field, so callers must set the failing status
     * before calling this. A null filename or playlistId just leaves that extra out.
     */
    private void broadcastError(String filename, String playlistId) {
        /**
         * Broadcast a notification that an operation of the Playlist
         * manager has failed or was cancelled.
         */
        Intent mIntent = new Intent();
        mIntent.setAction ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.ERROR");
        mIntent.addCategory (Intent.CATEGORY_DEFAULT);                   
        mIntent.putExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            mIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            mIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(mIntent);
    }

    /**
     * @return True as long as the Audio Playlist Manager service is expanding a Playlist.
     */
    static boolean isExpanding(ContextWrapper cw) {
        // These checks read the preference file, so they reflect the last status any instance
        // wrote, not whether the service is running now.
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * @return True as long as the Audio Playlist Manager service is loading or expanding a Playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @return True as long as the Audio Playlist Manager service is saving or expanding a Playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // During a save the status is SAVING, so the storage object is left alone and a write in
        // progress is not cancelled. A load that is pending or running is marked cancelled.
        if (status != PlaylistStatus.SAVING && storage != null) {
            /**
             * Don't interrupt storage manager in mid-write.
             */
            if (storage.isPending() || storage.isRunning()) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                // default maximum age: one day
                long expirationTimeMillisecs = intent.getLongExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                        86400000L);
                // An absent or empty filename fails before any storage object is created. The
                // error broadcast then has no FILENAME extra when the filename is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                } else {
                    playlist = loadPlaylist(filename, expirationTimeMillisecs);
                    // Cancellation is checked before the result, so a playlist that loaded while
                    // CANCEL arrived is dropped and currentPlaylist stays unchanged. The expander
                    // field still holds the one from the last EXPAND, so a cancelled expansion
                    // also makes this LOAD report CANCELLED_LOADING.
                    if (cancelled || (storage != null && storage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        /**
                         * Tell listeners that the playlist has been loaded; they can
                         * obtain it through getCurrentPlaylist().
                         */
                        Intent mIntent = new Intent();
                        mIntent.setAction ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        mIntent.addCategory (Intent.CATEGORY_DEFAULT);
                        /**
                         * Update the current Playlist reference of this manager.
                         */
                        Audio121183_PlaylistManager.currentPlaylist = playlist;
                        // currentPlaylist was assigned before this send, so receivers calling
                        // getCurrentPlaylist get the new playlist.
                        mIntent.putExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(mIntent);
                    } else {
                        /**
                         * Tell listeners that no playlist was loaded, and why.
                         */
                        Intent mIntent = new Intent();
                        mIntent.setAction ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        mIntent.addCategory (Intent.CATEGORY_DEFAULT);                   
                        // STATUS here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        mIntent.putExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
                        mIntent.putExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(mIntent);
                    }
                }
            /**
             * Expand the current Playlist instance using the string array resources
             * named in the intent, and optionally save the result.
             */
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expansion works on the shared static playlist. With none loaded, it goes
                // straight to ERROR_EXPANDING with no playlist id.
                Playlist current = Audio121183_PlaylistManager.currentPlaylist;
                if (current != null) {
                    String playlistId = current.getId();
                    String filename = intent.getStringExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                    // Each resource id defaults to 0, and getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so all four ids
                    // must be supplied.
                    int filesResId = intent.getIntExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    boolean startServiceOnceSaveIsComplete = false;
                    // A null filename passes this test. With SAVE_AFTER_EXPANDING set, it still
                    // reaches savePlaylist, which reports ERROR_SAVING. Only an empty string
                    // suppresses the save.
                    if (!"".equals(filename) && intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        startServiceOnceSaveIsComplete = true;
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        return;
                    } else if (current != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander (current.getId(),
                                    current.getName());
                            if (expander != null) {
                                // A CANCEL that came before the expander was stored cancels it here
                                if (cancelled) {
                                    expander.cancel();
                                }
                                String[] originalFilenames = resources.getStringArray(filesResId);
                                String[] originalTitles = resources.getStringArray(titlesResId);
                                String[] originalDescriptions = resources.getStringArray(descriptionsResId);
                                String[] originalTrackTypes = resources.getStringArray(trackTypesResId); 
                                playlist = expander.
                                        setTitle(current.getTitle()).
                                        setDescription(current.getDescription()).
                                        withTracks(current.getTracks()).
                                        withTracks(originalFilenames, originalTitles, originalDescriptions, originalTrackTypes).
                                        build();
                            }
                        }
                    }
                    // playlistId was read before expanding, so error broadcasts name the playlist
                    // that was being expanded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        /**
                         * Tell listeners that the playlist has been expanded; they can
                         * obtain it through getCurrentPlaylist().
                         */
                        if (playlist != null) {
                            Intent mIntent = new Intent();
                            mIntent.setAction ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            mIntent.addCategory (Intent.CATEGORY_DEFAULT);                   
                            // Assigned before the send, so receivers calling getCurrentPlaylist
                            // see the expanded playlist.
                            Audio121183_PlaylistManager.currentPlaylist = playlist;
                            mIntent.putExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(mIntent);
                        }
                        /**
                         * Save the expanded playlist if the intent asked for it.
                         */
                        if (startServiceOnceSaveIsComplete) {
                            // The save runs on the same worker thread after the EXPANDED
                            // broadcast, so the status moves from EXPANDED to SAVING, then to
                            // SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            /**
             * Save the current Playlist instance to persistent storage as
             * a file identified by [filename].
             */
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is written before the arguments are checked. savePlaylist replaces it
                // with ERROR_SAVING if there is no playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audio121183_PlaylistManager.currentPlaylist, 
                        intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.action.CANCEL".equals(action)) {
                // already handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so CANCEL
            // reaches a task the worker thread is still running.
            if ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag is never cleared, so any later LOAD or EXPAND handled by this instance
                // reports cancellation. It is volatile because it is written here on the main
                // thread and read on the worker thread.
                cancelled = true;
                if (storage != null) {
                    // Unlike in onDestroy, storage is marked cancelled here even during a save.
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The superclass still queues the intent, which is why onHandleIntent also receives CANCEL
        // and ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
