/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast whose action is one of the BROADCAST_ constants. Each
 * request records a PlaylistStatus through setStatus. That method keeps the status in a field for
 * broadcasts and commits it to private shared preferences, where readStatus and the
 * isExpanding-style checks read it from any context. A loaded or expanded playlist goes into the
 * static currentPlaylist, which EXPAND and SAVE take as their input, so a LOAD or
 * setCurrentPlaylist must come first. A CANCEL is acted on in onStartCommand on the main thread:
 * it flags the current store or expander and stops the service, and onDestroy also cancels work
 * unless a save is under way.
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
 * An {@link IntentService} subclass for handling asynchronous Playlist-related
 * tasks such as loading, saving or expanding Playlist objects.<br />
 * Relevant broadcast notifications are sent by the service. Use Android's
 * {@link android.content.BroadcastReceiver BroadcastReceiver} for listening
 * to these notifications.<br />
 */
public class Audio121149_PlaylistManager extends IntentService {
    /**
     * Action strings that onHandleIntent and onStartCommand dispatch on; a sender sets one of them
     * as the Intent action when it starts this service.
     */
    public static final String ACTION_LOAD =
            "com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.action.CANCEL";
    /**
     * Broadcast actions, always sent with CATEGORY_DEFAULT: LOADED and SAVED carry EXTRA_FILENAME,
     * EXPANDED carries EXTRA_PLAYLIST_ID, and NOT_LOADED and ERROR carry EXTRA_STATUS as a
     * PlaylistStatus name.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            "com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.ERROR";
    /**
     * Keys of the extras read from incoming requests and written into the outgoing broadcasts.
     */
    public final static String EXTRA_FILENAME =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_FILES_RES_ID =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read as a long; when it is absent, LOAD uses 86400000 ms, which is 24 × 60 × 60 × 1000, one
     * day.
     */
    public final static String EXTRA_MAX_AGE_MILLISECS =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_PLAYLIST_ID =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID";
    public final static String EXTRA_STATUS =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS";
    public final static String EXTRA_SAVE_AFTER_EXPANDING =
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Private preferences file that holds the last status under PREF_STATUS, so the status
     * outlives this service instance.
     */
    private final static String SHARED_PREFS =
            "com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager";
    private final static String PREF_STATUS = "STATUS";

    /**
     * Shared by all callers through the static accessors; LOAD and EXPAND replace it on success,
     * and EXPAND and SAVE read it as their input.
     */
    static private Playlist currentPlaylist = null;
    /**
     * These volatile fields are written on the worker thread in onHandleIntent and read or changed
     * on the main thread in onStartCommand and onDestroy; fileStore always points at the store of
     * the latest load or save, so a cancel reaches whichever one is current.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last status; broadcastError and the NOT_LOADED broadcast read it, so
     * each caller sets the status before sending.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL in onStartCommand; nothing in this class clears it, so it stays true for the
     * rest of this instance.
     */
    private volatile boolean cancelled;

    public Audio121149_PlaylistManager() {
        // The name passed here is given to the worker thread that runs onHandleIntent.
        super("Audio121149_PlaylistManager");
    }

    /**
     * Returns the shared playlist, or null before any successful load, expand or
     * setCurrentPlaylist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a Playlist object from the specified file name and records the
     * outcome in the status.
     * @param savedFileName Name of the file from which to load the Playlist
     *      object.
     * @param maxAgeMilliseconds Maximum accepted age of the saved file; a
     *      value not greater than zero accepts any age.
     * @return Playlist object loaded from the file, or null if it could not
     *      be loaded.
     */
    private Playlist loadPlaylist(String savedFileName,
                                  long maxAgeMilliseconds) {
        Playlist theList = null;

        // Replacing the field lets onStartCommand and onDestroy reach and cancel this load.
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // The time is taken before the file is read, so the time spent loading does not
                // count towards the age.
                long timeNow = System.currentTimeMillis();
                fileStore.load(this, savedFileName);
                // If open reports cancelled without throwing, no status is set here and null is
                // returned; a failure without throwing sets ERROR_LOADING.
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    // Example with the default limit of 86400000 ms: a timestamp 3600000 ms before
                    // timeNow gives an age of 3600000 and FRESH; one 90000000 ms before gives
                    // STALE, and the playlist is not read. A timestamp after timeNow gives a
                    // negative age, which is also STALE whenever a limit is set.
                    long ageMillisecs = timeNow - fileStore.timestamp;
                    // With a maxAgeMilliseconds of 0 or less this first test fails, so any age,
                    // even a negative one, leads to FRESH.
                    if ((maxAgeMilliseconds > 0) &&
                            ((ageMillisecs < 0) ||
                                (ageMillisecs > maxAgeMilliseconds))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Only this branch reads the playlist from the store; every other outcome
                        // returns null.
                        theList = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (fileStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return theList;
    }

    /**
     * Reads the status last committed by setStatus and returns UNKNOWN when the preferences or the
     * key are absent; any ContextWrapper, such as an Activity, can call it without binding to the
     * service.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = contextWrapper.getSharedPreferences(
            SHARED_PREFS, Context.MODE_PRIVATE);
        if ((pref != null) && pref.contains(PREF_STATUS)) {
            // setStatus stores name(), so valueOf maps the string back to the same constant; a
            // stored string that matches no constant makes valueOf throw IllegalArgumentException.
            result = PlaylistStatus.valueOf(pref.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Lets other code supply the playlist that a later EXPAND or SAVE works on, without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the given playlist under fileName and broadcasts SAVED or ERROR. A null playlist or a
     * null or empty name gives ERROR_SAVING and an ERROR broadcast, and no store is created.
     */
    private void savePlaylist(Playlist playlist, String fileName) {

        if ((playlist == null) || (fileName == null) ||
                "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // fileName may be null here; broadcastError then leaves EXTRA_FILENAME out.
            broadcastError(fileName, null);
            return;
        }
        // Set before the store exists, so onDestroy, which skips cancelling the store while the
        // status is SAVING, lets this save finish.
        setStatus(PlaylistStatus.SAVING);

        // The new store wraps the playlist and replaces fileStore, so a CANCEL that arrives during
        // the save reaches it through onStartCommand.
        fileStore = new PlaylistStore(playlist);
        if (fileStore != null) {
            try {
                // Keeps the IOException handler valid for the save call
                if (false) {
                    throw (IOException) null;
                }
                fileStore.save(this, fileName);
                // SAVED is committed before the broadcast, so a receiver that calls readStatus
                // sees the final state.
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                sendBroadcast(broadcastIntent);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Updates the field, then writes the status name with commit(), which is synchronous, so
     * readStatus in other components sees the value as soon as this returns; the write runs on the
     * calling thread, which is the worker thread for every call here.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences pref = getSharedPreferences(SHARED_PREFS,
            Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor prefEditor = pref.edit();
            if (prefEditor != null) {
                prefEditor.putString(PREF_STATUS, newStatus.name());
                prefEditor.commit();
            }
        }
    }

    /**
     * Broadcasts an error notification carrying the current status.
     * @param fileName Name of the affected file, or null.
     * @param playlistId Id of the affected Playlist, or null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status from the last setStatus; each caller sets an error or cancel status
        // just before this, for example ERROR_SAVING or CANCELLED_LOADING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the persisted status rather than the field, so it answers from any context, even with
     * no service instance running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * True for LOADING or EXPANDING; any other stored value, including UNKNOWN, gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus rstatus = readStatus(contextWrapper);
        return ((rstatus == PlaylistStatus.LOADING) ||
                (rstatus == PlaylistStatus.EXPANDING));
    }

    /**
     * True for SAVING or EXPANDING, read from the persisted status like the other checks.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus rstatus = readStatus(contextWrapper);
        return ((rstatus == PlaylistStatus.SAVING) ||
                (rstatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread after stopSelf, or when the system stops the service, while the
     * worker thread may still be inside a load, save or expansion.
     */
    @Override
    public void onDestroy() {
        // Cancel any currently executing operations
        if (status != PlaylistStatus.SAVING) {
            // A load is stopped by setting the store state directly; the SAVING check above leaves
            // a running save alone so that its file is written out.
            if ((fileStore != null) && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Holds only this request's result; the shared result goes into currentPlaylist.
        Playlist playlist = null;

        // A null intent does nothing and sends no broadcast.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Notify that the loading will begin
                setStatus(PlaylistStatus.LOADING);

                // A null or empty name skips the store entirely and ends below with ERROR_LOADING
                // and an ERROR broadcast.
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliseconds =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);

                // Attempt to load the playlist
                if ((fileName != null) && !"".equals(fileName)) {
                    // loadPlaylist sets the status itself; afterwards it is FRESH, STALE,
                    // NOT_FOUND or ERROR_LOADING, or still LOADING if the store reported a cancel
                    // without throwing.
                    Playlist theList = loadPlaylist(fileName,
                            maxAgeMilliseconds);
                    // Notify if execution is cancelled during loading
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        // The cancel checks come first, so a cancel overrides whatever status
                        // loadPlaylist set, even when a list came back; that list is then dropped
                        // and currentPlaylist stays as it was.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else if (theList != null) {
                        // Notify broadcast that the loading has
                        // finished and keep the loaded list
                        playlist = theList;
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded list becomes the shared playlist before the broadcast
                            // goes out, so a receiver can fetch it with getCurrentPlaylist.
                            currentPlaylist = theList;
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // Notify broadcast that the loading failed
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason set by loadPlaylist (STALE, NOT_FOUND,
                        // ERROR_LOADING).
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // An absent or empty file name gives only the status and an ERROR broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Notify that expanding will begin
                setStatus(PlaylistStatus.EXPANDING);
                Resources resources = null;

                // A snapshot of the shared playlist; if it is null, the request ends with
                // ERROR_EXPANDING and an ERROR broadcast that carries no ids.
                Playlist playlistToExpand = Audio121149_PlaylistManager.currentPlaylist;
                if (playlistToExpand != null) {
                    // Kept so that the later error broadcasts carry the id of the list that was to
                    // be expanded.
                    String playlistToExpandId = playlistToExpand.getId();

                    // Each id must name a string-array resource; a missing extra gives 0, and
                    // getStringArray throws Resources.NotFoundException for an id it cannot find,
                    // which this method does not catch.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: with fileName null, "".equals(null) is false, so the flag follows
                    // the extra, and savePlaylist later rejects the null name with ERROR_SAVING;
                    // with fileName "" the flag is false and no save is attempted.
                    final boolean saveAfterExpanding = (!("".equals(fileName)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Check if execution is cancelled prior to expanding,
                    // and either expand or send error notification
                    if (cancelled) {
                        // Notify if execution is cancelled prior to
                        // expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        // Leaves at once, so currentPlaylist and expander keep their earlier
                        // values.
                        return;
                    }
                    else if (playlistToExpand != null) {
                        // If getResources returns null, no expander is built, playlist stays null,
                        // and the request ends in ERROR_EXPANDING below.
                        resources = getResources();
                        if (resources != null) {
                            // Expand the Playlist
                            expander = new PlaylistExpander(
                                    playlistToExpand.getId(), playlistToExpand.getName());
                            if (expander != null) {
                                // A CANCEL that came before the expander was stored cancels it here
                                if (cancelled) {
                                    expander.cancel();
                                }
                                // All four arrays come from this service's own resources, using
                                // the ids read above.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The builder starts from the current playlist's description and
                                // tracks, then adds tracks from the four resource arrays; a null
                                // result from build leads to ERROR_EXPANDING below.
                                playlist = expander.setDescription(playlistToExpand.getDescription()).
                                        withTracks(playlistToExpand.getTracks()).
                                        withTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Check if execution is cancelled during expanding,
                    // and either saves expanded Playlist or notify
                    // cancelling
                    if ((expander != null) && expander.isCancelled()) {
                        // Notify that the execution is cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Reached when the expander was cancelled, either by onStartCommand or by
                        // the check above; the built playlist is discarded and currentPlaylist is
                        // unchanged.
                        broadcastError(null, playlistToExpandId);
                    }
                    else if (playlist != null) {
                        // EXPANDED is committed before the broadcast, so a receiver's readStatus
                        // sees it.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Notify broadcast that expanding is finished
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                            // The expanded list replaces the shared playlist, so a later SAVE or
                            // EXPAND starts from it.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Check if it is required to save the expanded
                        // Playlist
                        if (saveAfterExpanding) {
                            // savePlaylist sets SAVING and then SAVED or ERROR_SAVING, so after
                            // the EXPANDED broadcast the committed status can already have moved
                            // on to a save.
                            savePlaylist(playlist, fileName);
                        }
                    }
                    else {
                        // Reached when resources were null or build produced null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistToExpandId);
                    }
                }
                else {
                    // Nothing to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Notify that the saving will begin
                setStatus(PlaylistStatus.SAVING);

                // Saves the shared playlist; if there is none, or the name is null or empty,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(Audio121149_PlaylistManager.currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread for every start request, before the intent is queued, so a CANCEL
     * reaches running work at once instead of waiting behind it in the worker queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // To cancel, flag the running operations and stop the service
        if ((intent != null) &&
                ACTION_CANCEL.equals(intent.getAction())) {
            // Written here on the main thread and read by the worker thread; the volatile field
            // makes the change visible there.
            cancelled = true;
            if (fileStore != null) {
                // Marks the current store cancelled even while it is saving; a load in progress is
                // then reported as CANCELLED_LOADING.
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy, which again cancels any store or expander still pending
            // or running.
            stopSelf();
        }
        // super still queues the CANCEL intent, and onHandleIntent treats it as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }
}
