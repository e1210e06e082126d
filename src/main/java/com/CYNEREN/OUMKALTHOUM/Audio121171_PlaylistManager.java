/*
 * Runs playlist loading, expansion and saving one intent at a time on an IntentService worker
 * thread, driven by LOAD, EXPAND and SAVE actions, and reports each outcome by broadcast with the
 * filename, playlist id or status name. The current playlist lives in a static field. LOAD and
 * EXPAND publish their result there before broadcasting, and EXPAND and SAVE read from it. Every
 * state change goes through setStatus, which updates an in-memory copy for broadcasts and commits
 * the name to a private preferences file read by the static status helpers. CANCEL is handled in
 * onStartCommand, flagging state that the worker checks after each step.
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

public class Audio121171_PlaylistManager
    extends IntentService {
    public static final String ACTION_CANCEL =
        "com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND =
        "com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD =
        "com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
        "com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.action.SAVE";
    public static final String BROADCAST_ERROR =
        "com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED =
        "com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
        "com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Unlike the action, broadcast and preferences names, the extra keys carry no Audio121171
     * segment, so senders must use exactly these strings as keys.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_FILES_RES_ID =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS =
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS";
    /**
     * Status is kept in its own private preferences file so it outlives each service instance and
     * can be read through any ContextWrapper by the static helpers.
     */
    static final String PREFS_FILENAME =
        "com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager";
    /**
     * 60 * 60 * 1000 = 3,600,000 fits in an int before widening to long; times 24 gives
     * 86,400,000, the default max age for LOAD.
     */
    static final long ONE_HOUR_IN_MILLISECS = 60 * 60 * 1000;
    static final long ONE_DAY_IN_MILLISECS =
        ONE_HOUR_IN_MILLISECS * 24;
    /**
     * Static, so the playlist outlives each service instance; it holds whatever LOAD or EXPAND
     * last published, or whatever a caller set through setPlaylist, and is null until then.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are written by onStartCommand and onDestroy on the main thread and read by the
     * worker thread, hence volatile; cancelled is only ever set to true here, so once set every
     * later LOAD or EXPAND handled by this instance takes its cancelled branch.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander expander;
    /**
     * In-memory mirror of the persisted status; broadcastError and the NOT_LOADED broadcast read
     * it, so the status must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on each load and each save, so a CANCEL or onDestroy only reaches the most recent
     * store.
     */
    private volatile PlaylistStore store;

    public Audio121171_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super(Audio121171_PlaylistManager.class.getSimpleName());
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it loaded and is fresh. Otherwise it returns null,
     * with status STALE, NOT_FOUND or ERROR_LOADING. A cancelled load leaves the status the caller
     * set.
     */
    private Playlist loadPlaylist(String playlistFilename,
                                  long maxAge) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The clock is read before the load, so age counts from when loading began: a
                // timestamp 2 hours old gives 7,200,000 ≤ 86,400,000 and FRESH, 25 hours gives
                // 90,000,000 and STALE, and a timestamp in the future gives a negative age and
                // STALE unless maxAge ≤ 0.
                long T_now = System.currentTimeMillis();
                store.load(this, playlistFilename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    long age = T_now - store.timestamp;
                    // A non-positive max age means the stored playlist never goes stale
                    if (maxAge <= 0L ||
                        (age >= 0L &&
                         age <= maxAge)) {
                        playlist =
                                store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException noSuchFile) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has ever been stored; otherwise the last name any instance
     * committed through setStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus statusNow = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs =
            contextWrapper.getSharedPreferences(PREFS_FILENAME,
                                                                    Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            statusNow =
                    PlaylistStatus.valueOf(prefs.getString("STATUS",
                                                           PlaylistStatus.UNKNOWN.name()));
        }
        return statusNow;
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Only the success path returns early; a null playlist, a null or empty filename, or an
     * IOException all fall through to ERROR_SAVING and an error broadcast. For example, SAVE with
     * no current playlist ends with ERROR_SAVING and the requested filename in the broadcast.
     */
    private void savePlaylist(Playlist playlist,
                              String playlistFilename) {
        if (playlist != null && playlistFilename != null &&
            !"".equals(playlistFilename)) {
            setStatus(PlaylistStatus.SAVING);
            // The store field now points at this saving store; onDestroy leaves it alone while
            // status is SAVING, but a CANCEL still flags it.
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, playlistFilename);
                // SAVED is committed before the broadcast so a receiver that calls getStatus sees
                // it.
                setStatus(PlaylistStatus.SAVED);
                final Intent bcast_intent = new Intent();
                bcast_intent.setAction(Audio121171_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                bcast_intent.putExtra(Audio121171_PlaylistManager.EXTRA_FILENAME,
                                      playlistFilename);
                sendBroadcast(bcast_intent);
                return;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }

    /**
     * commit() writes synchronously, so the new status is on disk before this returns and before
     * any broadcast sent after it.
     */
    private void setStatus(PlaylistStatus statusNew) {
        status = statusNew;
        final SharedPreferences prefs =
            getSharedPreferences(PREFS_FILENAME,
                                 Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor =
                prefs.edit();
            if (editor != null) {
                editor.putString("STATUS",
                                 statusNew.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the in-memory field, so callers set the status first; a null
     * file or id is left out of the intent.
     */
    private void broadcastError(String file,
                                String id) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS,
                        status.name());
        if (file != null) {
            intent.putExtra(EXTRA_FILENAME,
                            file);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID,
                            id);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers report the last persisted status, not whether a worker is running; a status
     * left by an instance that stopped stays until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus theStatus =
            getStatus(contextWrapper);
        return theStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus theStatus =
            getStatus(contextWrapper);
        return theStatus == PlaylistStatus.LOADING ||
               theStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus theStatus =
            getStatus(contextWrapper);
        return theStatus == PlaylistStatus.SAVING ||
               theStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel the store if destroyed, unless still saving
        if (status != PlaylistStatus.SAVING) {
            // Only a store still running or pending is flagged, by writing its state directly.
            if (store != null &&
                (store.isRunning() ||
                 store.isPending())) {
                store.state =
                        TaskState.CANCELLED;
            }
        }
        // Cancel the expander if destroyed
        if (expander != null &&
            (expander.isRunning() ||
             expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread one queued intent at a time; a null intent
        // does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is committed before validating the filename, so a missing or empty
                // filename goes LOADING then ERROR_LOADING, with the error broadcast carrying the
                // filename when it is empty and no filename when it is null.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename =
                    intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                        ONE_DAY_IN_MILLISECS);
                if (playlistFilename == null ||
                    "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                } else {
                    Playlist playlist =
                        loadPlaylist(playlistFilename,
                                     maxAge);
                    // Any of the three cancellation flags replaces whatever status loadPlaylist
                    // left with CANCELLED_LOADING; the expander is checked because the field keeps
                    // the one from an earlier EXPAND in this instance.
                    if (!cancelled &&
                        (store == null ||
                         !store.isCancelled()) &&
                        (expander == null ||
                         !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent bcast_intent = new Intent();
                                bcast_intent.setAction(Audio121171_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                                bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is published before the broadcast so receivers
                                // calling getPlaylist get the new one.
                                Audio121171_PlaylistManager.setPlaylist(playlist);
                                bcast_intent.putExtra(Audio121171_PlaylistManager.EXTRA_FILENAME,
                                                      playlistFilename);
                                sendBroadcast(bcast_intent);
                            }
                        } else {
                            final Intent bcast_intent = new Intent();
                            bcast_intent.setAction(Audio121171_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                            bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            bcast_intent.putExtra(Audio121171_PlaylistManager.EXTRA_STATUS,
                                                  status.name());
                            bcast_intent.putExtra(Audio121171_PlaylistManager.EXTRA_FILENAME,
                                                  playlistFilename);
                            sendBroadcast(bcast_intent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND builds on the current playlist; with none published it ends with
                // ERROR_EXPANDING and an error broadcast carrying neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getPlaylist();
                if (playlist != null) {
                    final String id = playlist.getId();
                    // Each resource id must be supplied: the default 0 is not a valid resource id,
                    // and getStringArray throws Resources.NotFoundException for it.
                    final int filesresid =
                        intent.getIntExtra(EXTRA_FILES_RES_ID,
                                           0);
                    final int titlesresid =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID,
                                           0);
                    final int descriptionsresid =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                                           0);
                    final int tracktypesresid =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                                           0);
                    final String playlistFilename =
                        intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a null filename with the flag set still yields
                    // true; savePlaylist then rejects it and sets ERROR_SAVING after the EXPANDED
                    // broadcast.
                    final boolean saveExpandedPlaylist =
                        !"".equals(playlistFilename) &&
                        intent.getBooleanExtra(Audio121171_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                                               false);
                    Playlist expandedPlaylist = null;
                    // A CANCEL already received stops EXPAND before any expander is built, with
                    // one error broadcast carrying the playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander =
                                    new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // A CANCEL that came before the expander was stored cancels it here
                                if (cancelled) {
                                    expander.cancel();
                                }
                                // Get arrays from resources
                                String[] mediaFiles =
                                        resources.getStringArray(filesresid);
                                String[] titles =
                                        resources.getStringArray(titlesresid);
                                String[] descriptions =
                                        resources.getStringArray(descriptionsresid);
                                String[] trackTypes =
                                        resources.getStringArray(tracktypesresid);
                                // Expand current playlist
                                expandedPlaylist =
                                        expander.withTracks(playlist.getTracks()).setRepeatMode(playlist.getRepeatMode()).setPlayOrder(playlist.getPlayOrder()).withTracks(mediaFiles, titles,
                                                                                                                   descriptions,
                                                                                                                   trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander takes priority over a built result, so a playlist built
                    // while a CANCEL arrived is neither published nor saved.
                    if (expander != null &&
                        expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Set new playlist as the current playlist
                        if (expandedPlaylist != null) {
                            // Notify that the playlist has been expanded
                            final Intent bcast_intent = new Intent();
                            bcast_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast so receivers reading getPlaylist see
                            // the expanded playlist.
                            Audio121171_PlaylistManager.setPlaylist(expandedPlaylist);
                            bcast_intent.putExtra(EXTRA_PLAYLIST_ID,
                                                  expandedPlaylist.getId());
                            sendBroadcast(bcast_intent);
                        }
                        // Save playlist locally
                        if (saveExpandedPlaylist) {
                            savePlaylist(expandedPlaylist,
                                         playlistFilename);
                        }
                    } else {
                        // Reached when resources were null or the build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and reads the shared current playlist, so SAVE
                // saves whatever LOAD or EXPAND last published.
                setStatus(PlaylistStatus.SAVING);
                final String playlistFilename =
                    intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getPlaylist(),
                             playlistFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // NOTE: The action is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        // This runs on the main thread before the intent is queued, so a CANCEL reaches the store
        // and expander while the worker is still busy; the intent is still passed to super and
        // queued, where onHandleIntent ignores it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Flag the store as cancelled
                if (store != null) {
                    store.state =
                            TaskState.CANCELLED;
                }
                // Cancel the expander
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags,
                                    startId);
    }
}
