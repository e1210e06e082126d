/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, handling queued
 * intents one at a time, and reports each outcome by broadcast. LOAD reads a stored playlist
 * through PlaylistStore, rejects it when too old, and keeps it in the static currentPlaylist.
 * EXPAND adds tracks from four string-array resources to that playlist through PlaylistExpander
 * and replaces it, and SAVE writes it out again. Each stage change passes through setStatus, which
 * stores the status in a field and in shared preferences so the static helpers can report progress
 * to any context, while CANCEL is handled in onStartCommand on the main thread by flagging and
 * cancelling the worker's store and expander.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121193_PlaylistManager extends IntentService {
    /**
     * Static, so all instances share it and it outlives a destroyed service while the process
     * lives. LOAD and EXPAND replace it on success, and SAVE and EXPAND read it, so one of those
     * or setCurrentPlaylist has to run first.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand writes these fields on the main thread while onHandleIntent
     * reads them on the worker. This one keeps the latest EXPAND's expander so CANCEL and
     * onDestroy can stop it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by CANCEL and never reset, so every intent this instance handles afterwards counts
     * as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status, read by broadcastError and the PLAYLIST_NOT_LOADED extra,
     * so it must be set before those run. Each new instance starts at UNKNOWN whatever preferences
     * hold.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store of the latest load or save, replaced as each begins.
     */
    private volatile PlaylistStore store;

    public Audio121193_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio121193_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return Audio121193_PlaylistManager.currentPlaylist;
    }

    /**
     * Gives back the stored playlist only when loading neither failed nor was cancelled and the
     * playlist is fresh enough; otherwise it gives null, with the reason left in status. With the
     * default limit of 86400000 ms, a timestamp 90000000 ms old is over the limit and gives STALE
     * and null, while one 3600000 ms old gives FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.store = new PlaylistStore();
        if (this.store != null) {
            try {
                // Read before load, so age counts from the start of loading.
                long millis = System.currentTimeMillis();
                this.store.load(this, filename);
                // On cancellation no status is set here and null is returned. A failure sets
                // ERROR_LOADING.
                if (!(this.store.isCancelled() || this.store.hasFailed())) {
                    // A timestamp later than now makes the age negative, which the next test also
                    // counts as stale.
                    long ageMillis = millis - this.store.timestamp;
                    // A non-positive maximum age means the stored playlist never goes stale
                    if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file becomes NOT_FOUND rather than ERROR_LOADING. This catch must
                // precede the IOException one because FileNotFoundException extends it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status saved by setStatus, so any context can call it without the service running,
     * and gives UNKNOWN when nothing was stored. A value left by a process that died mid-job
     * remains until the next setStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper p) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        // The file name and key must match those written by setStatus.
        SharedPreferences prefs = p.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager", MODE_PRIVATE);
        if (prefs == null || !prefs.contains("STATUS")) {
            return s;
        }
        // setStatus saves enum names, which valueOf turns back into constants; any other string
        // would throw IllegalArgumentException.
        return PlaylistStatus.valueOf(prefs.getString("STATUS", s.name()));
    }

    /**
     * Lets callers provide the playlist for EXPAND and SAVE without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio121193_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, gives ERROR_SAVING without writing. Success
     * sends PLAYLIST_SAVED with the filename, and an IOException drops through to the ERROR_SAVING
     * broadcast below the try.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The new store takes over the field so CANCEL reaches this save, while onDestroy skips it
        // because status is SAVING.
        this.store = new PlaylistStore(playlist);
        if (this.store != null) {
            try {
                this.store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory("android.intent.category.DEFAULT");
                savedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit is synchronous, so readStatus sees the new value at once. The field and the
     * preference always change together here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                edit.commit();
            }
        }
    }

    /**
     * Sends this.status, so callers must set the failing status beforehand. A null filename or id
     * leaves that extra off.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.ERROR");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(i);
    }

    /**
     * These read the saved status, not an instance field, so an activity can check progress
     * without binding.
     */
    static boolean isExpanding(ContextWrapper p) {
        return readStatus(p) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper p) {
        PlaylistStatus status = readStatus(p);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper p) {
        PlaylistStatus status = readStatus(p);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running or pending store is cancelled except during a save, which is allowed to finish
        // writing.
        if (!(this.status == PlaylistStatus.SAVING || this.store == null || (!this.store.isRunning() && !this.store.isPending()))) {
            this.store.state = TaskState.CANCELLED;
        }
        // Stops a running or pending expansion before super.onDestroy shuts the worker thread.
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the EXPAND branch sets this, from an extra.
        boolean saveAfterExpanding = false;
        if (intent != null) {
            String action = intent.getAction();
            String filename;
            // LOAD sets LOADING and ends with PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or an ERROR
            // broadcast.
            if ("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                // The default 86400000 ms is 24 hours; a value of 0 or below accepts any age.
                long maxAgeMillis = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Tested after loadPlaylist returns, so a CANCEL during the load overrides its
                    // result. It also consults an expander kept from an earlier EXPAND of this
                    // instance.
                    if (this.cancelled || ((this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        Intent loadIntent;
                        if (playlist != null) {
                            if (playlist != null) {
                                loadIntent = new Intent();
                                loadIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadIntent.addCategory("android.intent.category.DEFAULT");
                                // Stored before sending, so receivers calling getCurrentPlaylist
                                // get the new playlist.
                                Audio121193_PlaylistManager.currentPlaylist = playlist;
                                loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loadIntent);
                            }
                        } else {
                            loadIntent = new Intent();
                            loadIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            loadIntent.addCategory("android.intent.category.DEFAULT");
                            // Tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                            loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", this.status.name());
                            loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadIntent);
                        }
                    }
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND needs currentPlaylist; without one it reports ERROR_EXPANDING at once,
                // with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audio121193_PlaylistManager.currentPlaylist;
                if (playlist != null) {
                    // Captured before expansion so that error broadcasts carry the id the caller
                    // knew.
                    String basicPlaylistId = playlist.getId();
                    Playlist expandedPlaylist = null;
                    // Each extra must name a string-array resource; an absent one gives 0, which
                    // is not a valid resource id.
                    int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                    // Only an empty filename keeps the flag from being read. A null filename with
                    // the flag set still goes to savePlaylist, which answers ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (this.expander != null) {
                                // A CANCEL that came before the expander was stored cancels it here
                                if (this.cancelled) {
                                    this.expander.cancel();
                                }
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The current playlist's tracks come first, followed by those from
                                // the four parallel arrays.
                                expandedPlaylist = this.expander.withTracks(playlist.getTracks())
                                        .withTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // The status check stops a cancellation reported earlier in this branch from
                    // being sent again.
                    if (this.status != PlaylistStatus.CANCELLED_EXPANDING && this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basicPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            // Replaced before the broadcast, as in LOAD, so a later SAVE writes
                            // the expanded playlist.
                            Audio121193_PlaylistManager.currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // The save runs on the same worker thread after the expanded broadcast, so
                        // its PLAYLIST_SAVED or ERROR comes after PLAYLIST_EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (this.status != PlaylistStatus.CANCELLED_EXPANDING) {
                        // Reached when resources were null or build returned no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basicPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever currentPlaylist holds now; null ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audio121193_PlaylistManager.currentPlaylist, intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives and before it is queued, so CANCEL acts
        // while the worker is still on an earlier intent. The CANCEL intent is then handed to
        // IntentService and does nothing in onHandleIntent.
        if (intent != null && "com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.store != null) {
                this.store.state = TaskState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf asks the system to stop the service, which brings onDestroy.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
