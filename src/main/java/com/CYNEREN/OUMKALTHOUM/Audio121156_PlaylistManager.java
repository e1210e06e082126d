/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while CANCEL requests are caught earlier in onStartCommand on the main thread. Each request
 * moves a PlaylistStatus through setStatus, which keeps it in a field and also writes it to a
 * private SharedPreferences file so the static loadStatus helpers can read it from other
 * components. Results go out as implicit broadcasts: PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
 * PLAYLIST_EXPANDED, PLAYLIST_SAVED, or ERROR_BROADCAST carrying the status. A loaded or expanded
 * playlist is kept in the static currentPlaylist, which EXPAND and SAVE read, so a LOAD or a
 * setCurrentPlaylist call must come before either. Cancellation flags the store and expander and
 * sets cancelRequested, which the worker checks after loading and before expanding.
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
 * IntentService queues each started intent and stops itself once the queue is empty, so the
 * instance fields below live only as long as one batch of queued requests.
 */
public class Audio121156_PlaylistManager extends IntentService {

    public Audio121156_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audio121156_PlaylistManager");
    }

    /**** constants ****/

    protected static final String PLAYLIST_MANAGER_ACTION_PREFIX =
            "com.CYNEREN.OUMKALTHOUM.Audio121156.PlaylistManager.action";

    /**
     * Actions are matched with equals in onStartCommand and onHandleIntent; an intent with any
     * other action is queued but does nothing.
     */
    public static final String ACTION_LOAD =
            PLAYLIST_MANAGER_ACTION_PREFIX + ".LOAD";
    public static final String ACTION_SAVE =
            PLAYLIST_MANAGER_ACTION_PREFIX + ".SAVE";
    public static final String ACTION_EXPAND =
            PLAYLIST_MANAGER_ACTION_PREFIX + ".EXPAND";
    public static final String ACTION_CANCEL =
            PLAYLIST_MANAGER_ACTION_PREFIX + ".CANCEL";

    /**
     * Unlike the action and broadcast prefixes, the extra prefix has no Audio121156 segment.
     */
    protected static final String PLAYLIST_MANAGER_EXTRA_PREFIX =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra";

    public static final String EXTRA_FILENAME =
            PLAYLIST_MANAGER_EXTRA_PREFIX + ".FILENAME";
    /**
     * Read as a long; zero or a negative value turns the age check in loadPlaylist off, and when
     * the extra is absent LOAD uses one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            PLAYLIST_MANAGER_EXTRA_PREFIX + ".MAX_AGE_MILLISECS";

    public static final String EXTRA_STATUS =
            PLAYLIST_MANAGER_EXTRA_PREFIX + ".STATUS";

    /**
     * The four RES_ID extras are int ids of string-array resources read by EXPAND; an absent extra
     * reads as 0.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        PLAYLIST_MANAGER_EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID =
        PLAYLIST_MANAGER_EXTRA_PREFIX + ".FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
        PLAYLIST_MANAGER_EXTRA_PREFIX + ".TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        PLAYLIST_MANAGER_EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";

    public static final String EXTRA_PLAYLIST_ID =
            PLAYLIST_MANAGER_EXTRA_PREFIX + ".PLAYLIST_ID";
    /**
     * Ignored when EXTRA_FILENAME is the empty string; a null filename still passes this test and
     * is then rejected by savePlaylist.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        PLAYLIST_MANAGER_EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";

    protected static final String PLAYLIST_MANAGER_BROADCAST_PREFIX =
            "com.CYNEREN.OUMKALTHOUM.Audio121156.PlaylistManager.broadcast";

    /**
     * Sent after LOAD when no playlist came back and nothing was cancelled, with EXTRA_STATUS and
     * EXTRA_FILENAME.
     */
    public static final String PLAYLIST_NOT_LOADED =
            PLAYLIST_MANAGER_BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_LOADED =
            PLAYLIST_MANAGER_BROADCAST_PREFIX + ".PLAYLIST_LOADED";

    public static final String PLAYLIST_SAVED =
            PLAYLIST_MANAGER_BROADCAST_PREFIX + ".PLAYLIST_SAVED";

    public static final String PLAYLIST_EXPANDED =
            PLAYLIST_MANAGER_BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";

    /**
     * Carries EXTRA_STATUS taken from the status field at send time, plus EXTRA_FILENAME or
     * EXTRA_PLAYLIST_ID when the sender has one.
     */
    public static final String ERROR_BROADCAST =
            PLAYLIST_MANAGER_BROADCAST_PREFIX + ".ERROR";

    /**** fields ****/

    private static Playlist currentPlaylist;

    /**
     * Replaced by each load and save so onDestroy and CANCEL reach the latest store; volatile
     * because CANCEL reads it on the main thread while the worker assigns it.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;

    /**
     * In-memory copy of the last status passed to setStatus; broadcasts read this field, so
     * setStatus has to run before broadcastError.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread by CANCEL and never cleared in this class, so every later LOAD or
     * EXPAND handled by the same instance reports as cancelled.
     */
    private volatile boolean cancelRequested;


    /**** private methods ****/

    private Playlist loadPlaylist(final String inputFilename, final long max_age_millisecs) {

        // Stays null unless the store loads with no cancel or failure and the file is fresh; the
        // other paths set STALE, NOT_FOUND or ERROR_LOADING.
        Playlist loadedPlaylist = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {

                // Taken before load, so the time spent reading the file does not add to the age.
                long now = System.currentTimeMillis();

                playlistStore.load(this, inputFilename);

                // If the store reports cancellation without throwing, status is left as the caller
                // set it (LOADING). A failure without throwing sets ERROR_LOADING.
                if (!(playlistStore.isCancelled() || playlistStore.hasFailed())) {
                    // Example with the one-day default 86400000: timestamp 1000 and now 5000 give
                    // age 4000, which is fresh; a timestamp later than now gives a negative age
                    // and counts as stale, as does any age above the limit.
                    long age = now - playlistStore.timestamp;
                    if ((max_age_millisecs > 0) && (age < 0 || age > max_age_millisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Only a fresh store is turned into a playlist; a stale one returns null.
                        loadedPlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfEx) {
                // A missing file is kept apart from other IO errors so the caller's
                // PLAYLIST_NOT_LOADED broadcast can report NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Reads what setStatus persisted and returns UNKNOWN before any write; the stored text goes
     * through valueOf, so it must be a PlaylistStatus constant name.
     */
    static PlaylistStatus loadStatus(ContextWrapper applicationContext) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = applicationContext.getSharedPreferences(
                "com.CYNEREN.OUMKALTHOUM.Audio121156.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Static, so this playlist is shared by every instance of this service and outlives each
     * instance while the process lives.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, not the field, so any component holding a
     * ContextWrapper can ask without reaching the service.
     */
    static boolean isExpanding(ContextWrapper applicationContext) {
        PlaylistStatus status = loadStatus(applicationContext);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper applicationContext) {
        PlaylistStatus status = loadStatus(applicationContext);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper applicationContext) {
        PlaylistStatus status = loadStatus(applicationContext);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Lets other code provide the playlist that EXPAND and SAVE use without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlistToSave, String outputFilename) {

        // A null playlist, a null filename or an empty filename skips the store and falls through
        // to ERROR_SAVING and an error broadcast.
        if (playlistToSave != null && (outputFilename != null) && !"".equals(outputFilename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy sees it, though onDestroy leaves a store alone while
            // status is SAVING.
            playlistStore = new PlaylistStore(playlistToSave);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, outputFilename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedIntent = new Intent();
                    savedIntent.setAction(PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, outputFilename);
                    sendBroadcast(savedIntent);
                    // Returning here skips the error path below, which is reached only by a failed
                    // guard or an IOException.
                    return;
                }
                catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // outputFilename may be null here; broadcastError then leaves the filename extra out.
        broadcastError(outputFilename, null);
    }

    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;

        // commit writes synchronously, so the persisted status is in place before any broadcast
        // the caller sends next.
        SharedPreferences sharedPrefs =
                getSharedPreferences(
                        "com.CYNEREN.OUMKALTHOUM.Audio121156.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor spEditor = sharedPrefs.edit();
            if (spEditor != null) {
                spEditor.putString("STATUS", newStatus.name());
                spEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {

        Intent errorDetailsIntent = new Intent();

        errorDetailsIntent.setAction(ERROR_BROADCAST);
        errorDetailsIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The caller must have stored the failure status first; each call site runs setStatus just
        // before this.
        errorDetailsIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            errorDetailsIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            errorDetailsIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(errorDetailsIntent);
    }


    /**** Service lifecycle ****/

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // cancel any pending tasks

        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            // A store is cancelled only when status is not SAVING, so destroying the service does
            // not mark a save as cancelled; the expander is cancelled whenever it is pending or
            // running.
            if (playlistStore.isPending() || playlistStore.isRunning()) {
                playlistStore.state = TaskState.CANCELLED;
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
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // CANCEL is handled here on the main thread because queued intents wait for the
            // worker; the intent is still passed to super and later reaches onHandleIntent, which
            // has no branch for it.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelRequested = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf stops the service, which leads to onDestroy.
                stopSelf();
            }
        }
        // super queues the intent for onHandleIntent and returns the IntentService start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // LOADING is persisted before the filename is checked, so isLoadingOrExpanding is
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long max_age_millisecs = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, max_age_millisecs);

                    // Any cancel wins: the flag, a cancelled store, or a cancelled expander left
                    // by an earlier EXPAND in this instance all lead to CANCELLED_LOADING, even
                    // when a playlist was loaded.
                    if (!cancelRequested && (playlistStore == null || !playlistStore.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {

                        if (loadedPlaylist != null) {

                            // success

                            if (loadedPlaylist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Only a fresh, non-cancelled load replaces the shared playlist.
                                currentPlaylist = loadedPlaylist;

                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loadedIntent);
                            }
                        }
                        else {
                            // EXTRA_STATUS here is STALE, NOT_FOUND or ERROR_LOADING.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(notLoadedIntent);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    // A null or empty filename never reaches the store and is reported as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND needs a playlist from LOAD or setCurrentPlaylist.
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    // Taken once so error broadcasts name the playlist the request started with
                    // even if currentPlaylist is replaced meanwhile.
                    String currentPlaylistId = currentPlaylist.getId();

                    Playlist expandedPlaylist = null;

                    // All four ids must name string arrays: getStringArray throws
                    // Resources.NotFoundException otherwise, including for the default 0, and
                    // nothing here catches it.
                    final int files_res_id =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titles_res_id =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptions_res_id =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int track_types_res_id =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    final boolean saveAfterExpanding =
                            ("".equals(filename)) ? false :
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A CANCEL seen before any work sets the final status at once and leaves
                    // expandedPlaylist null.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        expandedPlaylist = null;
                    }
                    else if (currentPlaylist != null) {

                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(
                                    currentPlaylist.getId(), currentPlaylist.getTitle());
                            if (expander != null) {
                                // A CANCEL that came before the expander was stored cancels it here
                                if (cancelRequested) {
                                    expander.cancel();
                                }

                                String[] files = resources.getStringArray(files_res_id);
                                String[] titles = resources.getStringArray(titles_res_id);
                                String[] descriptions = resources.getStringArray(descriptions_res_id);
                                String[] track_types = resources.getStringArray(track_types_res_id);

                                // The builder gets the current description and tracks before the
                                // tracks read from resources.
                                expandedPlaylist = expander
                                        .setDescription(currentPlaylist.getDescription())
                                        .withTracks(currentPlaylist.getTracks())
                                        .withTracks(files, titles, descriptions, track_types)
                                        .build();
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // CANCELLED_EXPANDING was already stored and broadcast above.
                    }
                    else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                    else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                    else {
                        // EXPANDED is stored before the shared playlist is replaced and the
                        // broadcast is sent.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expandedPlaylist;

                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // Saving follows the expanded broadcast, so listeners get
                        // PLAYLIST_EXPANDED and then PLAYLIST_SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                }
            }
            else if (ACTION_SAVE.equals(action)) {

                // savePlaylist sets SAVING again and answers a null playlist or filename with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(currentPlaylist, filename);
            }
        }
    }
}
