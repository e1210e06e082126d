/*
 * Runs playlist jobs one at a time on the IntentService worker thread. LOAD reads a stored
 * playlist and checks its age. EXPAND fills the current playlist with tracks taken from four
 * string-array resources. SAVE writes the current playlist to a file. Results go back to callers
 * only as broadcasts, while the loaded or expanded playlist is kept in a static field that
 * getCurrentPlaylist returns. Each status change is kept in a volatile field and also written to
 * private shared preferences, so the static helpers can report it from any context, and a CANCEL
 * handled on the main thread sets volatile flags that the worker checks after each long step.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121164_PlaylistManager extends IntentService
{

    /**
     * Shared by every instance in the process and not persisted; LOAD and EXPAND replace it before
     * broadcasting, and EXPAND and SAVE read it, so those two need a successful LOAD or EXPAND, or
     * a setCurrentPlaylist call, first.
     */
    private static Playlist currentPlaylist;

    /**
     * Set on the main thread by a CANCEL intent and not cleared anywhere in this class; the worker
     * reads it after loading and before expanding.
     */
    private volatile boolean        cancelRequested;
    /**
     * Holds the store of the load or save in progress so that onStartCommand and onDestroy, on the
     * main thread, can set its state to CANCELLED while the worker uses it; volatile makes the new
     * reference visible across the two threads.
     */
    private volatile PlaylistStore storage;
    /**
     * Holds the expander of the build in progress so a CANCEL or onDestroy on the main thread can
     * cancel it while the worker is still building.
     */
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last value passed to setStatus; broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast send it, and onDestroy reads it to leave a running save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Preferences file that holds the persisted status; getStatus reads the same file and key, so
     * both must change together.
     */
    private final static String PrefsFileName           = "com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager";
    private final static String PrefsKey_Status         = "STATUS";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, used when a LOAD intent carries no MAX_AGE_MILLISECS
     * extra.
     */
    private final static long   DefaultMaxAgeMilliSecs  = 24L /*hours*/ *
                                                                 60L /*minutes*/ *
                                                                 60L /*seconds*/ *
                                                                 1000L/*MilliSecs*/;

    public Audio121164_PlaylistManager()
    {
        // The name passed to IntentService labels its worker thread.
        super("Audio121164_PlaylistManager");
    }

    /**
     * Returns the stored playlist only if it was read and is young enough; otherwise returns null.
     * The store is kept in the field so that CANCEL or onDestroy can mark it cancelled while the
     * read runs. A cancelled read leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String pFileName, long pMaxAgeMilliSecs)
    {
        Playlist playlist = null;

        // Load the Playlist from the given File, if possible
        storage = new PlaylistStore();
        if (storage != null)
        {
            try
            {
                // The clock is read before the load, so the age is measured from when the request
                // started rather than from when the read ended.
                long CurrentTime = System.currentTimeMillis();

                storage.load(this, pFileName);
                if      (storage.isCancelled()) { /* cancelled: handled in the onHandleIntent */ }
                else if (storage.hasFailed())   { setStatus(PlaylistStatus.ERROR_LOADING); }
                else
                {
                    // Check for the age of the loaded Playlist against the Max-Age if one is given
                    long Age = CurrentTime - storage.timestamp;
                    // With the default max, a file stored 25 hours ago gives an age of 90,000,000
                    // ms, which is over 86,400,000, so it is STALE and null is returned; a
                    // timestamp later than now gives a negative age and is STALE as well.
                    if  ( (pMaxAgeMilliSecs <= 0L) || ( (Age >= 0L) && (Age <= pMaxAgeMilliSecs) ) )
                    { playlist = storage.getPlaylist(this);  setStatus(PlaylistStatus.FRESH); }
                    else
                    { setStatus(PlaylistStatus.STALE); }
                }
            }
            catch (FileNotFoundException e )
            { setStatus(PlaylistStatus.NOT_FOUND); }
            catch (IOException e)
            { e.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING); }
        }

        // Null covers cancelled, failed, stale and missing files; the caller tells them apart
        // through the status field.
        return playlist;
    }

    /**
     * A null playlist, a null or empty name, or an IOException from save all end in ERROR_SAVING
     * and an ERROR broadcast that carries the name when it is non-null.
     */
    private void savePlaylist(Playlist pPlaylist, String pFileName)
    {
        if  ( (pPlaylist != null) && (pFileName != null) && !"".equals(pFileName) )
        {
            // Save the given Playlist in the given File
            setStatus(PlaylistStatus.SAVING);

            // The new store replaces the field so a CANCEL from onStartCommand can reach it;
            // onDestroy does not cancel it because status is SAVING here.
            storage = new PlaylistStore(pPlaylist);
            if (storage == null)
            {
                return;
            }
            try
            {
                storage.save(this, pFileName);

                // Status is written before the broadcast so a receiver that calls getStatus sees
                // SAVED.
                setStatus(PlaylistStatus.SAVED);

                // Broadcast PLAYLIST_SAVED
                Intent intent = new Intent();
                intent.setAction ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra   ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", pFileName);
                sendBroadcast(intent);

                // Returning here skips the failure path below, which runs for rejected input and
                // for an IOException.
                return;
            }
            catch (IOException e)
            { e.printStackTrace(); }
        }
        // Notify failure
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(pFileName, null);
    }

    static Playlist getCurrentPlaylist()
    { return currentPlaylist; }

    /**
     * No check is made on the value; null clears the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist)
    { Audio121164_PlaylistManager.currentPlaylist = currentPlaylist; }

    /**
     * commit writes the preferences synchronously before returning, so a getStatus call made after
     * any later broadcast reads this value.
     */
    private void setStatus(PlaylistStatus pStatus)
    {
        status = pStatus;

        // Update the status into the shared preferences
        SharedPreferences Prefs = getSharedPreferences(PrefsFileName, MODE_PRIVATE);
        if (Prefs != null)
        {
            SharedPreferences.Editor PrefsEditor = Prefs.edit();
            if (PrefsEditor != null)
            {
                PrefsEditor.putString(PrefsKey_Status, pStatus.name());
                PrefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so each caller sets the error status with
     * setStatus first; file name and playlist id are added only when non-null.
     */
    private void broadcastError(String pFileName, String pPlaylistId)
    {
        // Broadcast an Error
        Intent intent = new Intent();
        intent.setAction   ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.ERROR");
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        intent.putExtra    ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());

        if (pFileName != null)
        { intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", pFileName); }

        if (pPlaylistId != null)
        { intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", pPlaylistId); }

        sendBroadcast(intent);
    }

    /**
     * These helpers read the persisted status rather than the field, so any component with a
     * ContextWrapper can call them, even when no instance of the service exists.
     */
    static boolean isExpanding(ContextWrapper pContextWrapper)
    { return (getStatus(pContextWrapper) == PlaylistStatus.EXPANDING); }

    static boolean isLoadingOrExpanding(ContextWrapper pContextWrapper) {
        PlaylistStatus status = getStatus(pContextWrapper);

        return ( (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) );
    }

    static boolean isSavingOrExpanding(ContextWrapper pContextWrapper)
    {
        PlaylistStatus status = getStatus(pContextWrapper);

        return ( (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) );
    }

    /**
     * Returns UNKNOWN when no status was ever stored; a stored name is turned back into the enum
     * by valueOf, which throws IllegalArgumentException for text that matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper pContextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Read the status from the shared preferences
        SharedPreferences Prefs = pContextWrapper.getSharedPreferences(PrefsFileName, MODE_PRIVATE);
        if ( (Prefs != null) && (Prefs.contains(PrefsKey_Status)) )
        {
            status = PlaylistStatus.valueOf(Prefs.getString(PrefsKey_Status, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /////////////
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Marks the store cancelled only while it is pending or running and status is not SAVING, so a
     * save in progress is allowed to finish; a pending or running expander is cancelled in any
     * case.
     */
    @Override
    public void onDestroy()
    {
        // If an Asynchronous task (LOADING or SAVING) has been started then cancel it
        if ( (status != PlaylistStatus.SAVING) && (storage != null) &&
             (storage.isPending() || storage.isRunning() ) )
        {
            storage.state = TaskState.CANCELLED;
        }

        if ( (expander != null) && (expander.isPending() || expander.isRunning() ) )
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so a
     * CANCEL takes effect while a LOAD or EXPAND is still running on the worker.
     */
    @Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartId)
    {

        if ( (pIntent != null) &&
             "com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.action.CANCEL".equals(pIntent.getAction()) )
        {
            // Should be set first
            cancelRequested = true;

            // If an Asynchronous task (LOADING or SAVING) has been started then cancel it
            if (storage != null)
            { storage.state = TaskState.CANCELLED; }

            if (expander != null)
            { expander.cancel(); }

            // The flags above are set before stopSelf, so the worker's checks see the cancel
            // however the stop proceeds.
            stopSelf();
        }

        // The CANCEL intent is still passed on and queued; its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(pIntent, pFlags, pStartId);
    }

    ///////////////////////////////////////////
    @Override
    protected void onHandleIntent(Intent pIntent)
    {
        // Runs on the single worker thread, so LOAD, EXPAND and SAVE intents are handled one after
        // another in the order they were queued.
        if (pIntent != null)
        {
            final String action = pIntent.getAction();
            if ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is persisted first so isLoadingOrExpanding reports the job even before
                // the file name is checked.
                setStatus(PlaylistStatus.LOADING);
                String FileName = pIntent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                // Passing 0 or a negative value accepts a stored playlist of any age.
                long MaxAgeMilliSecs = pIntent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", DefaultMaxAgeMilliSecs);

                // A null or empty name skips the read and ends in ERROR_LOADING with an ERROR
                // broadcast.
                if  ( (FileName != null) && !"".equals(FileName) )
                {
                    Playlist playlist = loadPlaylist(FileName, MaxAgeMilliSecs);

                    // If a "Cancel" was requested, while the loading was in progress, then a RACING condition could make it progress normally
                    //      => Skip the processing after loading the playlist and update the Status in this case
                    if ((cancelRequested) || ( (storage != null) && storage.isCancelled() ) ||
                                              (expander != null) && expander.isCancelled() )
                    {
                        // Checked after loadPlaylist, so a CANCEL that came during the read
                        // overrides whatever status loadPlaylist set, and no playlist is
                        // published.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(FileName, null);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                          if (playlist != null)
                          {
                              // Broadcast PLAYLIST_LOADED
                              Intent intent = new Intent();
                              intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_LOADED");
                              intent.addCategory(Intent.CATEGORY_DEFAULT);

                              // The static playlist is set before sendBroadcast so a receiver can
                              // read it with getCurrentPlaylist as soon as the broadcast arrives.
                              setCurrentPlaylist(playlist);
                              intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", FileName);
                              sendBroadcast(intent);
                          }
                        }
                        else // playlist == null
                        {
                            // Broadcast PLAYLIST_NOT_LOADED
                            Intent intent = new Intent();
                            intent.setAction     ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent.addCategory   (Intent.CATEGORY_DEFAULT);
                            // Tells receivers why nothing was loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            intent.putExtra      ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
                            intent.putExtra      ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", FileName);
                            sendBroadcast(intent);
                        }
                    }
                }
                else
                {
                    // Notify Error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(FileName, null);
                }
            }
            else if ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.action.EXPAND".equals(action))
            {
                // EXPANDING is persisted so isExpanding and isSavingOrExpanding report the build
                // while it runs.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistToExpand = getCurrentPlaylist();

                if (playlistToExpand == null)
                {
                    // Nothing to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no current playlist there is neither an id nor a file to name, so the
                    // ERROR broadcast carries only the status.
                    broadcastError(null /*pFileName*/, null /*CurrentPlaylistId*/);
                }
                else
                {
                    // The id is taken here so each error broadcast below can name the playlist.
                    String  CurrentPlaylistId      = playlistToExpand.getId();
                    // A missing extra gives 0; all four IDs must name string-array resources, as
                    // getStringArray throws Resources.NotFoundException for an ID it cannot
                    // resolve.
                    int     FilesResId             = pIntent.getIntExtra     ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID"        , 0    );
                    int     TitlesResId            = pIntent.getIntExtra     ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID"       , 0    );
                    int     DescriptionsResId      = pIntent.getIntExtra     ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID" , 0    );
                    int     TrackTypesResId        = pIntent.getIntExtra     ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID"  , 0    );
                    String  FileName               = pIntent.getStringExtra  ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"                );
                    // A null name passes the empty test, so with the flag true savePlaylist is
                    // still called and then ends in ERROR_SAVING.
                    boolean SaveAfterExpanding     = !"".equals(FileName)      &&
                                                     pIntent.getBooleanExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false  );

                    Playlist expandedPlaylist = null;

                    // A CANCEL that arrived before this point ends the job before any expander is
                    // made.
                    if (cancelRequested)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null /*pFileName*/, playlistToExpand.getId() /*CurrentPlaylistId*/);
                    }
                    else if (playlistToExpand != null)
                    {
                        // Expand the Current Playlist
                        Resources res = getResources();
                        if (res != null)
                        {
                            // The expander is stored in the field before the arrays are read so a
                            // CANCEL from onStartCommand can reach it during the build.
                            expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
                            if (expander != null)
                            {
                                // A CANCEL that came before the expander was stored cancels it here
                                if (cancelRequested)
                                { expander.cancel(); }
                                // Load the data-arrays from the resources
                                String[] ArrayOfFiles            = res.getStringArray(FilesResId       );
                                String[] ArrayOfTitles           = res.getStringArray(TitlesResId      );
                                String[] ArrayOfDescriptions     = res.getStringArray(DescriptionsResId);
                                String[] ArrayOfTrackTypes       = res.getStringArray(TrackTypesResId  );

                                // The build gets the id, name and description of the current
                                // playlist plus the four arrays; a null result leads to
                                // ERROR_EXPANDING below unless the expander was cancelled.
                                expandedPlaylist =
                                        expander
                                                .setDescription(playlistToExpand.getDescription())
                                                .withTracks(ArrayOfFiles, ArrayOfTitles, ArrayOfDescriptions, ArrayOfTrackTypes)
                                                .build();
                            }
                        }
                    }

                    // Order matters: an early cancel was already reported, a cancel during the
                    // build becomes CANCELLED_EXPANDING, and only after both checks is a built
                    // playlist published.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) { /* reported above */ }
                    else if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null /*pFileName*/, CurrentPlaylistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null)
                        {
                            // Broadcast PLAYLIST_EXPANDED
                            Intent intent = new Intent();
                            intent.setAction  ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The static playlist is replaced before the broadcast so receivers
                            // read the expanded one.
                            setCurrentPlaylist(expandedPlaylist);
                            intent.putExtra   ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(intent);
                        }

                        // The save runs in this same worker call after PLAYLIST_EXPANDED is sent,
                        // moving status through SAVING to SAVED or ERROR_SAVING.
                        if (SaveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, FileName);
                        }
                    }
                    else
                    {
                        // No expanding was done => Report Error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null /*pFileName*/, CurrentPlaylistId);
                    }
                }
            }
            else if ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.action.SAVE".equals(action))
            {
                // SAVING is set here and again in savePlaylist; with no current playlist or no
                // name, savePlaylist turns it into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String FileName = pIntent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrentPlaylist(), FileName);
            }
            else if ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.action.CANCEL".equals(action))
            {
                // Nothing to do: cancelling is handled in onStartCommand
            }
        }
    }
}
