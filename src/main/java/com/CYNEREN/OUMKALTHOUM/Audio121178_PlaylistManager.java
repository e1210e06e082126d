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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. The status
 * is also written to shared preferences, so other components can query it through the static is...
 * methods without an instance.
 */
public class Audio121178_PlaylistManager extends IntentService {
    private volatile boolean cancelled;             // is the service cancelled?
    private volatile PlaylistStatus status;          // the current status of the service
    private volatile PlaylistStore store;           // used to save and load the playlist
    private volatile PlaylistExpander expander;     // used to expand the playlist
    static private Playlist currentPlaylist;        // the current playlist


    //----------------------------------------------------------------------------------------------
    // Audio121178_PlaylistManager
    //----------------------------------------------------------------------------------------------
    public Audio121178_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super(Audio121178_PlaylistManager.class.getSimpleName());

        // initialize local properties
        this.cancelled = false;
        // Only the in-memory status starts as UNKNOWN. The persisted value is untouched until the
        // first setStatus, so readStatus can still return an earlier instance's last status.
        this.status = PlaylistStatus.UNKNOWN;
    }

    //----------------------------------------------------------------------------------------------
    // onCreate
    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
    }

    //----------------------------------------------------------------------------------------------
    // onDestroy
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // cancel any pending or running load
        if ((status != PlaylistStatus.SAVING) && (store != null)) { // a save in progress is not cancelled
            // The in-memory status is checked rather than the store's state. savePlaylist sets
            // SAVING before replacing store, so a saving store is never cancelled here.
            if (store.isPending() || store.isRunning()) {
                store.state = TaskState.CANCELLED;
            }
        }

        // cancel any pending or running expansion
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            // The cancel flags are set before super.onDestroy(), so work still running on the
            // worker thread can observe them.
            expander.cancel();
        }

        super.onDestroy();
    }

    //----------------------------------------------------------------------------------------------
    // onHandleIntent
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist expandedPlaylist = null;

        if (intent != null) {
            final String action = intent.getAction();
            if (Audio121178_PlaylistManager.ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);

                // get the playlist filename
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // get the maximum age of the playlist in milliseconds
                final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000); // default: One day

                // if the playlist filename has been specified then...
                if ((filename != null)&& !("".equals(filename))) {
                    // load the playlist
                    final Playlist playlist = loadPlaylist(filename, maxAgeMS);

                    // if the load was not cancelled
                    if ((!cancelled) && ((store == null) || (!store.isCancelled())) && ((expander == null) || (!expander.isCancelled()))) {
                        // if the playlist was loaded then broadcast that it's loaded
                        if (playlist != null) {
                            // broadcast that the playlist has been loaded
                            if (playlist != null) {
                                // This branch is reached only when nothing was cancelled and a
                                // playlist came back.
                                final Intent newIntent = new Intent();
                                newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only after a fresh, uncancelled
                                // load, and before the broadcast, so receivers calling
                                // getCurrentPlaylist see it. A stale or failed load keeps the
                                // previous playlist.
                                currentPlaylist = playlist;
                                newIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(newIntent);
                            }
                        }

                        // else tell the interested party that the playlist could not be loaded
                        else {
                            final Intent newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status sent is the last one set by loadPlaylist: STALE,
                            // NOT_FOUND or ERROR_LOADING, and it is FRESH if toPlaylist returned
                            // null.
                            newIntent.putExtra(EXTRA_STATUS, status.name());
                            newIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(newIntent);
                        }
                    }

                    // if the load has been cancelled then broadcast this fact
                    else {
                        // The status must be set before broadcastError, which sends the current
                        // status.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }

                // otherwise tell the interested party that the file name was missing
                else {
                    // Handles a filename that is null or empty. A null filename is omitted from
                    // the broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            else if (Audio121178_PlaylistManager.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // get the currently loaded playlist
                final Playlist currentPlaylist = Audio121178_PlaylistManager.currentPlaylist;
                // This is a snapshot of the static playlist. A later setCurrentPlaylist does not
                // affect this expansion.
                if (currentPlaylist != null) {
                    // The id is captured up front so every error broadcast below names the
                    // playlist that was meant to be expanded.
                    final String currentPlaylistId = currentPlaylist.getId();

                    // get all the resource Ids
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // A missing resource id extra reads as 0, which is never a valid resource id.
                    // getStringArray throws Resources.NotFoundException for it, so all four extras
                    // are required.
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // get the filename under which to save the playlist after we expanded it, if any
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // if we were cancelled before we started then report that we were cancelled
                    if (cancelled) {
                        // The cancelled flag comes from an earlier ACTION_CANCEL on this instance.
                        // It stays true, so later loads and expands on this instance report
                        // cancelled.
                        expandedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }

                    // if there is a current playlist then expand it
                    else if (currentPlaylist != null) {
                        // get an interface to the application's resources
                        final Resources resources = getResources();
                        if (resources != null) {
                            // create a new playlist expander
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            // The expander is held in the field before expanding, so
                            // onStartCommand and onDestroy can cancel it from the main thread.
                            if (expander != null) {
                                // A CANCEL that came before the expander was stored cancels it here
                                if (cancelled) {
                                    expander.cancel();
                                }
                                // get string arrays containing all the info we need to expand the playlist
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                // The id, name, description, tracks, metadata and settings come
                                // from the current playlist. The resource arrays only add tracks.
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // expand the playlist
                                expandedPlaylist = expander.setDescription(currentPlaylist.getDescription()).
                                        withTracks(currentPlaylist.getTracks()).
                                        withTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // if the expander was cancelled...
                    if ((expander != null) && (expander.isCancelled())) {
                        // report that expanding is cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // The expander field outlives one intent. If getResources() returned null,
                        // it may still be an expander from an earlier expand on this instance.
                        broadcastError(null, currentPlaylistId);
                    }

                    // otherwise if we have successfully expanded the playlist...
                    else if (expandedPlaylist != null) {
                        // broadcast that the playlist has been expanded
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // first broadcast a message to anyone who's interested that the playlist has been expanded
                            final Intent newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist is installed before the broadcast, so
                            // receivers reading getCurrentPlaylist see it.
                            Audio121178_PlaylistManager.currentPlaylist = expandedPlaylist;
                            newIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(newIntent);
                        }

                        // if requested to save the playlist once we are finished expanding it, then do so
                        if (saveAfterExpanding) {
                            // Saving runs after the EXPANDED broadcast, so the final persisted
                            // status is SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }

                    // otherwise report that the expand operation failed
                    else {
                        // Reached when getResources() returned null or expand() returned null
                        // without cancelling.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }

                // otherwise report that there is no playlist to expand
                else {
                    // No playlist has been loaded, expanded or set through setCurrentPlaylist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if (Audio121178_PlaylistManager.ACTION_SAVE.equals(action)) {
                // SAVING is set before savePlaylist replaces store, so onDestroy during this save
                // leaves it running.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // This saves the playlist shared at this moment. If none is set, the result is
                // ERROR_SAVING.
                savePlaylist(Audio121178_PlaylistManager.currentPlaylist, filename);
            }

            else if (Audio121178_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // nothing to do here; cancelling is handled in onStartCommand()
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // onStartCommand
    //----------------------------------------------------------------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // if the user has cancelled then cancel the store
        if ((intent != null) && Audio121178_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            // This runs on the main thread when the cancel is delivered, so it reaches an
            // operation already running on the worker thread.
            cancelled = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }

            // if the user has cancelled expanding then cancel the expander
            if (expander != null) {
                expander.cancel();
            }

            // stop the service
            stopSelf();
        }

        // The cancel intent is still queued. onHandleIntent ignores ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    //----------------------------------------------------------------------------------------------
    // getCurrentPlaylist
    //----------------------------------------------------------------------------------------------
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    //----------------------------------------------------------------------------------------------
    // isExpanding
    //----------------------------------------------------------------------------------------------
    static boolean isExpanding(final ContextWrapper wrapper) {
        // This reads the persisted status, set last by any instance of this class, and needs no
        // running service.
        return Audio121178_PlaylistManager.readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    //----------------------------------------------------------------------------------------------
    // isLoadingOrExpanding
    //----------------------------------------------------------------------------------------------
    static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus status = Audio121178_PlaylistManager.readStatus(wrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    //----------------------------------------------------------------------------------------------
    // isSavingOrExpanding
    //----------------------------------------------------------------------------------------------
    static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus status = Audio121178_PlaylistManager.readStatus(wrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    //----------------------------------------------------------------------------------------------
    // loadPlaylist
    //----------------------------------------------------------------------------------------------
    private Playlist loadPlaylist(final String filename, final long ageMS) {
        Playlist playlist = null;

        // The store is assigned before loading, so a cancel from the main thread can set its state
        // during load.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // get the current time so that we can check how old the playlist is
                final long nowMS = System.currentTimeMillis();

                // load the playlist from file
                store.load(this, filename);

                // if the load was neither cancelled nor failed then...
                if ((!store.isCancelled()) && (!store.hasFailed())) {
                    // check that the playlist is not too old
                    final long playlistAgeMS = nowMS - store.timestamp;
                    // A maxAge of zero or less disables the age check. For example, with
                    // 86,400,000 ms, a playlist saved 3,600,000 ms ago is FRESH, one saved
                    // 90,000,000 ms ago is STALE, and a future timestamp gives a negative age,
                    // which is STALE.
                    if (!(ageMS > 0) || ((playlistAgeMS >= 0) && (playlistAgeMS <= ageMS))) {
                        // convert the loaded items into a new playlist
                        playlist = store.getPlaylist(this);
                        // FRESH is set even when toPlaylist returns null.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first to keep
                // its own status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    //----------------------------------------------------------------------------------------------
    // readStatus
    //----------------------------------------------------------------------------------------------
    static PlaylistStatus readStatus(final ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences sharedPreferences = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((sharedPreferences != null) && (sharedPreferences.contains(PREFS_STATUS))) {
            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant. setStatus writes only name(), and a missing key yields UNKNOWN.
            status = PlaylistStatus.valueOf(sharedPreferences.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    //----------------------------------------------------------------------------------------------
    // savePlaylist
    //----------------------------------------------------------------------------------------------
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);

            // This replaces store in the field, so a cancel targets this save's store.
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    // save the playlist to file
                    store.save(this, filename);
                    // SAVED is persisted before the broadcast, so readStatus in receivers sees it.
                    setStatus(PlaylistStatus.SAVED);

                    // broadcast that the playlist was saved
                    if (playlist != null) {
                        // broadcast a message to anyone who's interested that the playlist has been saved
                        final Intent newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        newIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(newIntent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    //----------------------------------------------------------------------------------------------
    // setCurrentPlaylist
    //----------------------------------------------------------------------------------------------
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    //----------------------------------------------------------------------------------------------
    // setStatus
    //----------------------------------------------------------------------------------------------
    private void setStatus(final PlaylistStatus status) {
        // set the playlist status
        this.status = status;

        final SharedPreferences sharedPreferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            if (prefsEditor != null) {
                // save the status
                prefsEditor.putString(PREFS_STATUS, status.name());
                // commit() writes synchronously, so other components see the status as soon as
                // this returns. This runs on the worker thread.
                prefsEditor.commit();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // broadcastError
    //----------------------------------------------------------------------------------------------
    private void broadcastError(final String filename, final String id) {
        // broadcast an error message
        final Intent newIntent = new Intent();
        newIntent.setAction(BROADCAST_ERROR);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The broadcast sends the status field, so callers set the error status first.
        newIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            newIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            newIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        sendBroadcast(newIntent);
    }

    //----------------------------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------------------------
    private static final String ACTION_LOAD = "com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.action.LOAD";
    /**
     * Action and broadcast names carry this class's prefix, so they do not collide with the other
     * playlist manager.
     */
    private static final String ACTION_EXPAND = "com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_ERROR = "com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * The extra keys have no class prefix and are shared with the other playlist manager.
     */
    private static final String EXTRA_FILENAME = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The preferences name is per class, so each manager keeps its own persisted status.
     */
    private static final String PREFS_NAME = "com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
}
