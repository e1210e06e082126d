/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and announces each outcome with a broadcast. onHandleIntent dispatches on the intent action: a
 * load reads a PlaylistStore and rejects data older than a maximum age; an expand feeds the
 * current playlist and four string-array resources through a PlaylistExpander; a save writes the
 * current playlist through a new PlaylistStore. Each request records its progress as a
 * PlaylistStatus, both in a volatile field and in private SharedPreferences, so static helpers
 * such as readStatus can report it to any ContextWrapper. The static currentPlaylist is shared
 * across instances and is replaced on a successful load or expand, or through setCurrentPlaylist.
 * A CANCEL intent is acted on in onStartCommand, ahead of the queue, by setting a flag and
 * cancelling whichever store or expander the fields hold.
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

import static com.CYNEREN.OUMKALTHOUM.PlaylistStatus.*;

public class Audio121144_PlaylistManager extends IntentService {

    /*****************************************************************************
     * Fields/constants
     *****************************************************************************/
    private volatile PlaylistStore playlistFile;
    /**
     * The store and expander are kept in fields, not locals, so onStartCommand and onDestroy on
     * the main thread can reach the task the worker thread is running and cancel it; volatile
     * makes the latest assignment visible across those threads.
     */
    private volatile PlaylistExpander expander;

    /**
     * Intent extra key for the playlist file name, read by load, expand and save requests and
     * echoed back in the SAVED, LOADED and NOT_LOADED broadcasts and, when non-null, in error
     * broadcasts.
     */
    private static final String PLAYLIST_FILENAME =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";

    // Max age of a playlist in milliseconds.  If playlist is older than this,
    // set its status to STALE.
    private static final String MAX_AGE_MILLISECS =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, computed in int arithmetic that stays well below
     * Integer.MAX_VALUE before widening to long; used when a load intent has no MAX_AGE_MILLISECS
     * extra.
     */
    private static final long MAX_AGE_MILLISECS_DEFAULT =
            24 * 60 * 60 * 1000; // 1 day

    /**
     * Each of the four *_RES_ID extras carries a string-array resource id for an expand request
     * and defaults to 0 when absent.
     */
    private static final String FILES_RES_ID =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Extra key carrying PlaylistStatus.name() in NOT_LOADED and error broadcasts; it is separate
     * from the plain "STATUS" key used inside SharedPreferences.
     */
    private static final String STATUS =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS";

    /**
     * Extra key for a playlist id, sent with EXPANDED broadcasts and with expand errors that occur
     * while a current playlist exists.
     */
    private static final String PLAYLIST_ID =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * setStatus writes and readStatus reads this preferences file under the "STATUS" key, which is
     * how code outside the service instance sees its progress.
     */
    private static final String SHARED_PREFS_NAME =
            "com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager";

    /**
     * Boolean extra that only expand requests read, and only when the file name is not the empty
     * string.
     */
    private static final String SAVE_AFTER_EXPANDING =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so it is shared by every instance of this service and by all callers of
     * getCurrentPlaylist and setCurrentPlaylist, and it outlives the instance that set it.
     */
    private static Playlist currentPlaylist;

    // Flag to cancel playlist loading/expanding/saving.
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last value passed to setStatus; broadcastError and the NOT_LOADED
     * broadcast read it, and onDestroy reads it to spare a running save. The cancelled flag above
     * is only ever set to true, in onStartCommand.
     */
    private volatile PlaylistStatus status = UNKNOWN;

    /*************************************
     * Broadcasts sent by this service
     **************************************/
    public static final String ACTION_BROADCAST_PLAYLIST_SAVED =
            "com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * LOADED and NOT_LOADED answer a load request, EXPANDED answers an expand, SAVED answers a
     * save, and ERROR reports a failed or cancelled request; each is sent with CATEGORY_DEFAULT.
     */
    public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED =
            "com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_LOADED =
            "com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager" +
                    ".broadcast.PLAYLIST_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED =
            "com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager" +
                    ".broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_BROADCAST_ERROR =
            "com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.ERROR";

    /*************************************
     * Actions handled by this service
     **************************************/
    public static final String ACTION_LOAD_PLAYLIST =
            "com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.action.LOAD";
    /**
     * onHandleIntent dispatches on these action strings; CANCEL is acted on earlier in
     * onStartCommand and reaches onHandleIntent only as a no-op.
     */
    public static final String ACTION_SAVE_PLAYLIST =
            "com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND_PLAYLIST =
            "com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
            "com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.action.CANCEL";

    /*****************************************************************************
     * Constructors
     * Empty constructor - required by Android.
     *****************************************************************************/
    public Audio121144_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio121144_PlaylistManager");
    }

    /*****************************************************************************
     * Methods - instantiation
     *****************************************************************************/

    // Return the current playlist
    static Playlist getCurrentPlaylist() {
        // Returns the static field directly, so the result is null until a load, an expand or
        // setCurrentPlaylist stores a playlist.
        return currentPlaylist;
    }

    // Load from file.  Wrapper around PlaylistStore.load().
    // Does not set current playlist. Calling method
    // should use the returned playlist appropriately.
    // Returns null if the playlist is stale or couldn't be loaded.
    private Playlist loadPlaylist(String playlistFilename,
                                  long maxAgeMillisecs) {
        // Stays null unless the read finished without cancel or failure and the data is within the
        // age limit.
        Playlist pl = null;

        // A new store is created on each call and published in the field before load() runs, so a
        // CANCEL arriving during the read can mark this store as cancelled.
        playlistFile = new PlaylistStore();

        if (playlistFile != null) {
            try {
                // Captured before load() so that the age is measured from when the request
                // started, not from the end of a possibly slow read.
                long now = System.currentTimeMillis();

                playlistFile.load(this, playlistFilename);

                // A cancelled read sets no status here, so the status stays as the caller left
                // it (LOADING from onHandleIntent). A failed read is stored as ERROR_LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // No errors
                    long age = now - playlistFile.timestamp;

                    // maxAgeMillisecs <= 0 disables the age check, and a negative age (a timestamp
                    // in the future) also counts as stale. Example: with the default 86,400,000 ms
                    // and a file written 90,000,000 ms ago, the age exceeds the limit, so status
                    // becomes STALE and null is returned.
                    if (maxAgeMillisecs > 0 &&
                            (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(STALE);
                    } else {
                        // This is the only branch that builds a Playlist; stale data is read but
                        // never returned.
                        pl = playlistFile.getPlaylist(this);
                        setStatus(FRESH);

                    }

                } else if (playlistFile.hasFailed()) {
                    setStatus(ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to be reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        // A null result alone does not say why; callers check status (STALE, NOT_FOUND or
        // ERROR_LOADING) or the store's cancelled state, as onHandleIntent does.
        return pl;
    }

    // Return stored status value.  If no value is stored, return
    // UNKNOWN.
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings =
                ctx.getSharedPreferences(SHARED_PREFS_NAME, Context
                        .MODE_PRIVATE);

        if (settings != null && settings.contains("STATUS")) {
            final String statusValue = settings.getString("STATUS", status.name
                    ());

            // Enum.valueOf throws IllegalArgumentException if the stored string names no
            // PlaylistStatus constant, and that exception is not caught here.
            status = PlaylistStatus.valueOf(statusValue);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist p) {
        // Replaces the playlist shared by all instances; a later successful load or expand
        // overwrites it again.
        currentPlaylist = p;
    }

    /*****************************************************************************
     * Methods - processing (IntentService -specific)
     *****************************************************************************/

    // save playlist to file
    private void savePlaylist(Playlist pl, String toFilename) {
        // Requires a non-null playlist and a non-null, non-empty file name; otherwise the method
        // goes straight to ERROR_SAVING and an error broadcast carrying that file name, if any.
        if (pl != null && (toFilename != null) && !"".equals(toFilename)) {
            setStatus(SAVING);
            // Replacing the field lets onDestroy see this store, and because status is already
            // SAVING, onDestroy leaves it to finish.
            playlistFile = new PlaylistStore(pl);

            if (playlistFile != null) {
                try {
                    // Any normal return from save() counts as success; only an IOException leads
                    // to the shared error path below.
                    playlistFile.save(this, toFilename);
                    // SAVED is stored before the broadcast, so a receiver that calls readStatus
                    // already sees it.
                    setStatus(SAVED);

                    Intent intent = new Intent();

                    intent.setAction
                            (ACTION_BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(PLAYLIST_FILENAME, toFilename);
                    this.sendBroadcast(intent);
                    // Returning here skips the error path, which runs both for rejected input and
                    // for a failed write.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The status must be set before broadcastError, because that method copies the current
        // status into the intent.
        setStatus(ERROR_SAVING);
        broadcastError(toFilename,null);
    }

    // Set a status value, also in persistent storage.
    private void setStatus(PlaylistStatus s) {
        // The volatile field is updated first for readers inside this instance; the same value is
        // then persisted for readStatus.
        status = s;

        SharedPreferences settings =
                getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so a readStatus call made after setStatus returns
                // sees the new value; its boolean result is ignored.
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status name; the file name and playlist id extras are added
     * only when non-null, so receivers must handle either being absent.
     */
    private void broadcastError(String fromFile, String playlistId) {
        Intent intent = new Intent();

        intent.setAction
                (ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audio121144_PlaylistManager.STATUS,
                status.name());
        if (fromFile != null) {
            intent.putExtra(Audio121144_PlaylistManager.PLAYLIST_FILENAME,
                    fromFile);
        }
        if (playlistId != null) {
            intent.putExtra(Audio121144_PlaylistManager.PLAYLIST_ID,
                    playlistId);
        }

        this.sendBroadcast(intent);
    }

    /**
     * These helpers read the persisted status rather than the field, so they need no service
     * instance; after a request finishes, they report its final status.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);

        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);

        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /*****************************************************************************
     * Lifecycle methods
     *****************************************************************************/

    @Override
    public void onCreate() {

        super.onCreate();
    }

    /**
     * Besides the status-dependent store check, the expander is cancelled whenever it is pending
     * or running, whatever the status.
     */
    @Override
    public void onDestroy() {
        // A save in progress is not cancelled.
        if (status != SAVING) {
            if (this.playlistFile != null && (playlistFile.isPending() || playlistFile
                    .isRunning())) {
                // Cancel task
                playlistFile.state = TaskState.CANCELLED;
            }

        }
        if (this.expander != null && (expander.isPending() || expander.isRunning())) {
            // Cancel task
            expander.cancel();
        }

        super.onDestroy();
    }

    /*****************************************************************************
     * Required override methods
     *****************************************************************************/
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                Playlist pl;

                // LOADING is persisted before the read, so isLoadingOrExpanding reports true while
                // the worker is busy.
                setStatus(LOADING);

                // A null or empty name skips the read and ends in ERROR_LOADING; a null name is
                // left out of the error broadcast.
                String playlistFilename =
                        intent.getStringExtra(PLAYLIST_FILENAME);
                // every 24 hours
                long maxAgeMillisecs = intent.getLongExtra(
                        MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEFAULT);

                if (playlistFilename != null && !"".equals
                        (playlistFilename)) {
                    pl = loadPlaylist(playlistFilename,
                            maxAgeMillisecs);

                    // Cancellation overrides any result: the flag from onStartCommand, a store
                    // marked cancelled, or an expander left cancelled by an earlier expand all
                    // produce CANCELLED_LOADING, even if pl was loaded.
                    if (cancelled || (this.playlistFile != null &&
                            playlistFile.isCancelled()) ||
                            (this.expander != null && expander.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(playlistFilename,null);
                    } else {
                        if (pl != null) {
                            // Broadcast an intent
                            if (pl != null) {
                                Intent intent2 = new Intent();

                                intent2.setAction
                                        (ACTION_BROADCAST_PLAYLIST_LOADED);
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);

                                // The shared playlist is replaced before the LOADED broadcast, so
                                // receivers can fetch it right away with getCurrentPlaylist.
                                currentPlaylist = pl;

                                intent2.putExtra(PLAYLIST_FILENAME,
                                        playlistFilename);
                                this.sendBroadcast(intent2);
                            }
                        } else {
                            // NOT_LOADED carries the status so that receivers can tell a stale
                            // file from a missing or unreadable one.
                            Intent intent2 = new Intent();

                            intent2.setAction
                                    (ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                            intent2.putExtra(STATUS,
                                    status.name());
                            intent2.putExtra(PLAYLIST_FILENAME,
                                    playlistFilename);
                            this.sendBroadcast(intent2);
                        }
                    }
                } else {
                    setStatus(ERROR_LOADING);
                    broadcastError(playlistFilename,null);
                }
        } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                Playlist pl;
                int filesResourceId;
                int titlesResourceId;
                int descriptionsResourceId;
                int trackTypesResourceId;
                Boolean saveAfterExpanding = false;

                setStatus(EXPANDING);

                // The expand works on a local snapshot of the shared playlist, so a concurrent
                // setCurrentPlaylist cannot change its input during the build.
                Playlist current = currentPlaylist;
                if (current != null) {
                    final String playlistId = current.getId();

                    // A missing id extra leaves 0, which is never a valid resource id, and
                    // getStringArray then throws Resources.NotFoundException, so callers must
                    // supply all four ids.
                    filesResourceId = intent.getIntExtra(FILES_RES_ID, 0);
                    titlesResourceId = intent.getIntExtra(TITLES_RES_ID, 0);
                    descriptionsResourceId = intent.getIntExtra
                            (DESCRIPTIONS_RES_ID, 0);
                    trackTypesResourceId = intent.getIntExtra
                            (TRACK_TYPES_RES_ID, 0);

                    String playlistFilename =
                            intent.getStringExtra(PLAYLIST_FILENAME);
                    // A null file name also passes this test; with the flag set, savePlaylist
                    // later rejects the null name and reports ERROR_SAVING.
                    if (!"".equals(playlistFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra
                                (SAVE_AFTER_EXPANDING, false);
                    }

                    // Cancelled before any work: no expander is created and one error is
                    // broadcast; the status checks further down see CANCELLED_EXPANDING and send
                    // nothing more.
                    if (cancelled) {
                        pl = null;
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null,current.getId());
                    } else {
                        if (current != null) {
                            Resources r = this.getResources();

                            if (r != null) {

                                // The expander is stored in the field before the build, so
                                // onStartCommand or onDestroy can cancel it while the build is
                                // running.
                                expander = new PlaylistExpander
                                        (current
                                                .getId(), current.getName());
                                if (expander != null) {
                                    // A CANCEL that came before the expander was stored cancels it here
                                    if (cancelled) {
                                        expander.cancel();
                                    }
                                    String[] files = r.getStringArray(filesResourceId);
                                    String[] titles = r.getStringArray(titlesResourceId);
                                    String[] descriptions = r.getStringArray(descriptionsResourceId);
                                    String[] trackTypes = r.getStringArray(trackTypesResourceId);
                                    // The builder gets the current playlist's tracks first, then
                                    // its description, then the four resource arrays; build()
                                    // yields the expanded playlist.
                                    pl = expander.withTracks(current.getTracks())
                                            .setDescription(current.getDescription())
                                            .withTracks(files, titles,
                                                    descriptions, trackTypes)
                                            .build();

                                } else {
                                    pl = null;
                                }
                            } else {
                                pl = null;
                            }
                        } else {
                            pl = null;
                        }
                    }

                    // The status test keeps a request already reported as CANCELLED_EXPANDING from
                    // broadcasting twice; otherwise an expander cancelled during the build turns
                    // the result into CANCELLED_EXPANDING and pl is discarded.
                    if (status != CANCELLED_EXPANDING && this.expander != null && expander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null,playlistId);
                    } else {
                        if (pl != null) {
                            setStatus(EXPANDED);

                            if (pl != null) {
                                Intent intent2 = new Intent();

                                intent2.setAction
                                        (ACTION_BROADCAST_PLAYLIST_EXPANDED);
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);

                                // The shared playlist is replaced before the EXPANDED broadcast,
                                // which carries the new playlist's id.
                                currentPlaylist = pl;

                                intent2.putExtra(PLAYLIST_ID,pl.getId());
                                this.sendBroadcast(intent2);
                            }
                            // The save runs in the same worker call, so status moves from EXPANDED
                            // to SAVED (through SAVING) or to ERROR_SAVING, each with its own
                            // broadcast.
                            if (saveAfterExpanding) {
                                savePlaylist(pl, playlistFilename);
                            }
                        } else if (status != CANCELLED_EXPANDING) {
                            // Reached when no playlist was built and no cancel was reported, for
                            // example when getResources() returned null.
                            setStatus(ERROR_EXPANDING);
                            broadcastError(null,playlistId);
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a file name nor an id.
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null,null);
                }

            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // SAVING is persisted even before savePlaylist checks its inputs, so a rejected
                // request passes through SAVING before ERROR_SAVING.
                setStatus(SAVING);

                // Saves the shared current playlist, so a save requested before any load or expand
                // gets null and ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra
                        (PLAYLIST_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handling a cancel here instead of onHandleIntent so that it happens
        // before the queued processing in onHandleIntent.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // The flag covers requests whose store or expander does not exist yet; nothing in
                // this class sets it back to false, so later load and expand requests on this
                // instance also end as cancelled.
                cancelled = true;
                if (this.playlistFile != null) {
                    // Cancel task
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    // Cancel task
                    expander.cancel();
                }

                // stopSelf() stops the service, which leads to onDestroy cancelling any store or
                // expander that is still pending or running.
                this.stopSelf();
            }
        }
        // The CANCEL intent still goes to IntentService, which queues it for onHandleIntent, where
        // it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }


}
