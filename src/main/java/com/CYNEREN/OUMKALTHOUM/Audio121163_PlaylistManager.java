package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 Audio121163_PlaylistManager.java
 --------------------------------------
 Intent Service is used to load, expand and save playlists.
 
 Status tracking: The status of the Service is tracked with the private variable
 status and the setStatus() and getStatus() methods. The status is also stored
 in SharedPreferences in order to make it available to other components.
 
 Loading playlists: Using load intents allows to load a playlist from a file.
 If the loading succeeds, a PLAYLIST_LOADED message is broadcast and the playlist is
 stored in a static field of Audio121163_PlaylistManager. If loading fails, a message is
 broadcast indicating the reason for failure.
 
 Loading and expanding: Expansion fills the current playlist with the tracks described
 by string array resources and takes place in this background IntentService, separated
 from loading. Therefore, to create a playlist you load a fixed version, expand it and
 save it, in that order.
 
 */
public class Audio121163_PlaylistManager extends IntentService {
    /**
     * These fields are volatile because onStartCommand() writes them on the main thread while
     * onHandleIntent() reads them on the worker thread.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistStore fileStore;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    /**
     * Static, so the playlist is shared by all instances and outlives each run of the service.
     * LOAD and EXPAND replace it, and SAVE writes it out.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {return currentPlaylist;}
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /** 
     * Creates the service and names its worker thread.
     */
    public Audio121163_PlaylistManager() {
        super("Audio121163_PlaylistManager");
    }

    /*
     loadPlaylist() 
     --------------
     Method for loading a playlist. Returns a playlist object or null on error.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // The clock is read before loading, so time spent reading the file does not count
                // toward the playlist's age.
                long currentTimeMillis = System.currentTimeMillis();
                fileStore.load(this, fileName);
                // If the store reports cancellation or failure, the status is set to ERROR_LOADING
                // and null is returned.
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    // With the default maximum of 86400000 ms (24 hours), a file stamped 90000000
                    // ms before now is over the limit and reported STALE.
                    long ageMillis = currentTimeMillis - fileStore.timestamp;
                    // A maximum of zero or less turns the age check off. A negative age means the
                    // stamp lies in the future, and that also counts as stale.
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, of which it is a subclass, so a missing file is
                // told apart from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /*
     getStatus() 
     -----------     
     Returns list status from SharedPrefs, or UNKNOWN
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences name and the "STATUS" key must match those written in setStatus().
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                String statusName = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // A stored name that matches no PlaylistStatus constant makes valueOf() throw
                // IllegalArgumentException.
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }
    
    /*
     savePlaylist() 
     --------------
     Method for saving a playlist. If the playlist or the filename is missing, or saving
     fails, an error is broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist, or a null or empty file name, skips saving and goes straight to the
        // error status and broadcast below.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            // Set again because this is also reached after expanding, when the status is EXPANDED.
            // onDestroy() leaves the store running while the status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(broadcastIntent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /*
     setStatus() 
     -----------
     Set playlist status in SharedPrefs
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError() reads it.
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so getStatus() callers see the new status before
                // any broadcast that follows.
                editor.commit();
            }
        }
    }
    
    /**
     * Send broadcast to let them know there's been an error.
     *
     * @param fileName file name added to the broadcast, if not null.
     * @param playlistID playlist ID added to the broadcast, if not null.
     */
    private void broadcastError(String fileName, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This carries whatever setStatus() last stored, so callers set the error status before
        // calling here.
        broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

    /*
     isExpanding() 
     -------------
     Is the current playlist expanding?
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /*
     isLoadingOrExpanding() 
     ----------------------
     Is the current playlist loading, or expanding?
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /*
     isSavingOrExpanding() 
     ---------------------
     Is the current playlist saving, or expanding?
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is left running, so destroying the service does not interrupt a
        // write. An expansion is cancelled in any case.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Start a playlist load, save or expansion.
     * @param intent The intent describing the request.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // IntentService hands intents here one at a time on its worker thread, so LOAD, EXPAND
            // and SAVE sent in that order run in that order.
            final String action = intent.getAction();
            if ("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, or 24 hours, when the intent carries no maximum age.
                long maxAgeMillis = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // Once a CANCEL arrives, the cancelled flag stays true for this instance. The
                    // expander checked here is the one left from an earlier EXPAND.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {                        
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers calling
                            // getCurrentPlaylist() get this playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The status was set by loadPlaylist(): STALE, NOT_FOUND or ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = Audio121163_PlaylistManager.getCurrentPlaylist();
                Playlist expandedPlaylist = null;
                String oldPlaylistID = null;
                
                if (currentPlaylist != null) {
                    oldPlaylistID = currentPlaylist.getId();
                    
                    // A missing extra leaves the id at 0, which names no resource, so
                    // getStringArray() throws Resources.NotFoundException.
                    int filesResID = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    
                    String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                    // An empty file name turns saving off. A null one does not, and savePlaylist()
                    // then reports ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(fileName) ? false : intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else {
                        if (currentPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                                if (expander != null) {
                                    // A CANCEL that came before the expander was stored cancels it here
                                    if (cancelled) {
                                        expander.cancel();
                                    }
                                    String[] files = resources.getStringArray(filesResID);
                                    String[] titles = resources.getStringArray(titlesResID);
                                    String[] descriptions = resources.getStringArray(descriptionsResID);
                                    String[] trackTypes = resources.getStringArray(trackTypesResID);
                                    expandedPlaylist = expander
                                            .setDescription(currentPlaylist.getDescription())
                                            .withTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // onStartCommand() can cancel the expander while expand() runs, so
                    // cancellation is checked before the result is used.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistID);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {    
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);                        
                            // Replaced before broadcasting so receivers read the expanded
                            // playlist.
                            Audio121163_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.action.SAVE".equals(action)) {
                // Set before savePlaylist(), so a null current playlist still goes from SAVING to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio121163_PlaylistManager.getCurrentPlaylist();
                String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }
    
    /**
     * Handles cancel requests right away, before queued intents are processed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // This runs on the main thread as each intent arrives, before it is queued, so a CANCEL
        // reaches work already running on the worker thread.
        if (intent != null && "com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // The intent is still passed on below and queued, and onHandleIntent() ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startID);
    }
}
