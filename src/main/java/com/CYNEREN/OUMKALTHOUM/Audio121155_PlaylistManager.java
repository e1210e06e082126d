package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

import static com.CYNEREN.OUMKALTHOUM.PlaylistStatus.*;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio121155_PlaylistManager extends IntentService {

    // PlaylistManager broadcast actions
  static final String ACTION_PLAYLIST_EXPANDED_BROADCAST = "com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  /**
   * Action strings embed this class's prefix, while the extra keys below share one common prefix.
   */
  static final String ACTION_PLAYLIST_LOADED_BROADCAST = "com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_LOADED";
  static final String ACTION_PLAYLIST_NOT_LOADED_BROADCAST = "com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  static final String ACTION_PLAYLIST_ERROR_BROADCAST = "com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.ERROR";
  // PlaylistManager broadcast actions
  public static final String
    ACTION_PLAYLIST_SAVED_BROADCAST = "com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_SAVED";
  // PlaylistManager broadcast extra keys
  static final String
    EXTRA_ERROR = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS",
    EXTRA_FILENAME = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
    EXTRA_PLAYLIST_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID";
  // PlaylistManager intent action codes
  static final String
    ACTION_LOAD_PLAYLIST = "com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.action.LOAD",
    ACTION_EXPAND_PLAYLIST = "com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.action.EXPAND",
    ACTION_SAVE_CURRENT_PLAYLIST = "com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.action.SAVE",
    ACTION_CANCEL_BACKGROUND_TASK = "com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.action.CANCEL";
  // PlaylistManager intent extra keys
  static final String // same key for Load and Save
    EXTRA_EXPANDER_FILENAME = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
  /**
   * Max age is in milliseconds. A load with no value uses 86400000 (24 h), and zero or a negative
   * value turns the staleness check off.
   */
  static final String
    EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
    EXTRA_FILES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
    EXTRA_TITLES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
  /**
   * The preferences file name is specific to this class, so the saved status stays separate from
   * other managers.
   */
  private static final String
    PLAYLIST_MANAGER_PREFS = "com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager";
  static final String
    EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
    EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
    EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String
    STATUS_KEY = "STATUS";
  /**
   * Static, so it outlives a service instance. An expand or save handled later in the process
   * reads what the last load or expand stored.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
   * writes these on the worker thread.
   */
  private volatile         PlaylistStore     store;
  private volatile         PlaylistExpander  expander;
  private volatile         boolean           cancelled;
  private volatile         PlaylistStatus    status = UNKNOWN;

  /**
   * The name given to IntentService names its worker thread.
   */
  public Audio121155_PlaylistManager() { super(Audio121155_PlaylistManager.class.getSimpleName()); }

    /**
     * Reports whether there is a playlist in the process of expanding.
     * <p>The returned state is based on the saved status as managed by
     * {@code PlaylistManager}, so it corresponds to a status broadcast which
     * has been sent.</p>
     * <p>N.B. A playlist expands while its tracks are being added.</p>
     *
     * @param context
     *
     * @return {@code true } if {@code PlaylistManager} is in state {@link PlaylistStatus#EXPANDING},
     * or {@code false} otherwise
     *
     * @see PlaylistStatus#EXPANDING
     */
  static boolean isExpanding(final ContextWrapper context) {
    return getStatus( context ) == EXPANDING;
  }/* end isExpanding */

  static boolean isLoadingOrExpanding(final ContextWrapper context) {
    final PlaylistStatus status = getStatus( context );

    return (status == LOADING)
        || (status == EXPANDING);
  }/* end isLoadingOrExpanding */

  static boolean isSavingOrExpanding(final ContextWrapper context) {
    final PlaylistStatus status = getStatus( context );

    return (status == SAVING)
           || (status == EXPANDING);
  }/* end isSavingOrExpanding */

    /**
     * Gets the saved status which is set by {@code PlaylistManager}.
     *
     * @param context
     *
     * @return The current playlist status, or {@link PlaylistStatus#UNKNOWN} if the status
     * has not been set or is unavailable.
     *
     * @see PlaylistStatus
     * @see #ACTION_PLAYLIST_LOADED_BROADCAST
     * @see #ACTION_PLAYLIST_NOT_LOADED_BROADCAST
     * @see #ACTION_PLAYLIST_EXPANDED_BROADCAST
     * @see #EXTRA_FILENAME
     * @see #EXTRA_ERROR
     */
  static PlaylistStatus getStatus(final ContextWrapper context) {
    PlaylistStatus status = UNKNOWN;
    final SharedPreferences prefs
      = context.getSharedPreferences( Audio121155_PlaylistManager.PLAYLIST_MANAGER_PREFS,
                                      MODE_PRIVATE );

    if ((prefs != null)
        && prefs.contains( STATUS_KEY )) {
      // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus constant.
      // setStatus writes status.name(), which keeps the value valid.
      status = PlaylistStatus.valueOf(
        prefs.getString( STATUS_KEY, UNKNOWN.name() )
                                     );
    }

    return status;
  }/* end getStatus */

    /**
     * Sets the static in-memory {@link com.CYNEREN.OUMKALTHOUM.Playlist}.
     * <p>This is loaded or expanded and stored for the duration of use.</p>
     *
     * @param playlist
     */
  static void setCurrentPlaylist(final Playlist playlist) {
    currentPlaylist = playlist;
  }/* end setCurrentPlaylist */

  static Playlist getCurrentPlaylist() { return currentPlaylist; }

  private Playlist loadPlaylist(final String filename,
                                final long maxAge) {
    Playlist playlist = null;
    this.store = new PlaylistStore();

    if (this.store != null) {
      try {
        // The start time is taken before reading, so age is measured from when the load began.
        // Example: start 90000000, timestamp 1000000, age 89000000, which exceeds the default
        // 86400000, so STALE.
        final long start = System.currentTimeMillis();
        this.store.load( this, filename );

        // If the store ends cancelled or failed without throwing, null is returned. A failed store
        // sets ERROR_LOADING here; the caller's cancel check reports a cancelled one.
        if (!store.isCancelled()
            && !store.hasFailed()) {
          final long age = start - store.timestamp;
          // A negative age (file timestamp later than start) counts as stale too. STALE returns
          // null, so the caller sends NOT_LOADED carrying that status.
          if (((maxAge > 0)
               && ((age < 0)
                   || (age > maxAge)))) {
            setStatus( STALE );
          } else {
            playlist = this.store.getPlaylist( this );
            setStatus( FRESH );
          }
        } else if (store.hasFailed()) {
          setStatus( ERROR_LOADING );
        }
      } catch (final FileNotFoundException ex) {
        // FileNotFoundException is caught before IOException, its superclass, so a missing file
        // gets NOT_FOUND rather than ERROR_LOADING.
        setStatus( NOT_FOUND );
      } catch (final IOException e) {
        e.printStackTrace();
        setStatus( ERROR_LOADING );
      }
    }

    return playlist;
  }/* end loadPlaylist */

  private void savePlaylist(final Playlist playlist,
                            final String filename) {
    // A missing playlist or a null or empty filename is reported as ERROR_SAVING without creating
    // a store.
    if ((playlist == null)
        || (filename == null)
        || "".equals( filename )) {
      setStatus( ERROR_SAVING );
      broadcastError( filename, null );
    } else {
      setStatus( SAVING );
      this.store = new PlaylistStore( playlist );

      if (this.store == null) {
        return;
      } else {
        try {
          this.store.save( this, filename );
          setStatus( SAVED );

          // Broadcast results
          final Intent saved = new Intent()
            .setAction( ACTION_PLAYLIST_SAVED_BROADCAST )
            .addCategory( Intent.CATEGORY_DEFAULT )
            .putExtra( EXTRA_FILENAME, filename);
          sendBroadcast( saved );
        } catch (final IOException e) {
          e.printStackTrace();
          setStatus( ERROR_SAVING );
          broadcastError( filename,  null );
        }
      }
    }
  }/* end savePlaylist */

  /**
   * Keeps the status in the field, read by broadcastError and onDestroy, and in preferences, read
   * by getStatus from other components.
   */
  private void setStatus(final PlaylistStatus status) {
    this.status = status;
    final SharedPreferences prefs = this.getSharedPreferences( PLAYLIST_MANAGER_PREFS,
                                                               MODE_PRIVATE );

    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString( STATUS_KEY, status.name() );
        // commit writes synchronously, so the status is persisted before any broadcast sent after
        // this call returns.
        editor.commit();
      }
    }
  }/* end setStatus */

  private void broadcastError(final String filename,
                              final String playlistId) {
    // EXTRA_ERROR carries the current field status, so setStatus must be called before this
    // method.
    final Intent error = new Intent()
      .setAction( Audio121155_PlaylistManager.ACTION_PLAYLIST_ERROR_BROADCAST )
      .addCategory( Intent.CATEGORY_DEFAULT )
      .putExtra( Audio121155_PlaylistManager.EXTRA_ERROR, status.name() );
    if (filename != null) {
      error.putExtra( Audio121155_PlaylistManager.EXTRA_FILENAME, filename );
    }
    if (playlistId != null) {
      error.putExtra( Audio121155_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId );
    }
    sendBroadcast( error );
  }/* end broadcastError */

  @Override
  public void onCreate() { super.onCreate(); }

  /**
   * A running store is left alone while SAVING so a save in progress is not cut off. The expander
   * is cancelled in any state.
   */
  @Override
  public void onDestroy() {
    // Stop any background process that may be active
    if ((this.status != SAVING)
        && (this.store != null)
        && (this.store.isPending()
        || this.store.isRunning())) {
      this.store.state = TaskState.CANCELLED;
    }
    // Stop any background processing thread that may be active
    if ((expander != null)
        && (expander.isPending()
        || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }/* end onDestroy */

  /**
   * Executes the action requested by the intent on the worker thread.
   * <p/>
   * {@inheritDoc}
   */
  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if (ACTION_LOAD_PLAYLIST.equals( action )) {
        // LOADING is persisted before the filename is checked, so observers see it even for a
        // request that fails at once.
        this.setStatus( LOADING );

        final String filename
          = intent.getStringExtra( EXTRA_EXPANDER_FILENAME );
        final long maxAge
          = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS,
                                 86400000L );

        if ((filename == null)
            || "".equals( filename )) {
          this.setStatus( ERROR_LOADING );
          broadcastError( filename, null );
        } else {
          final Playlist playlist = loadPlaylist( filename, maxAge );

          // Intents are processed sequentially so the cancel check is for
          // cancel / destroy signals received during this operation
          if (this.cancelled
              || ((this.store != null)
                  && this.store.isCancelled())
              || ((this.expander != null)
                  && this.expander.isCancelled())) {
            this.setStatus( CANCELLED_LOADING );
            broadcastError( filename, null );
          } else if (playlist != null) {
            if (playlist != null) {
              final Intent loaded = new Intent()
                .setAction( ACTION_PLAYLIST_LOADED_BROADCAST )
                .addCategory( Intent.CATEGORY_DEFAULT );

              setCurrentPlaylist( playlist );
              // EXTRA_EXPANDER_FILENAME has the same value as EXTRA_FILENAME, so receivers can
              // read it with either key.
              loaded.putExtra( EXTRA_EXPANDER_FILENAME, filename );
              sendBroadcast( loaded );
            }
          } else {
            // Covers STALE, NOT_FOUND, ERROR_LOADING and a failed store. EXTRA_ERROR tells them
            // apart.
            final Intent notLoaded = new Intent()
              .setAction( ACTION_PLAYLIST_NOT_LOADED_BROADCAST )
              .addCategory( Intent.CATEGORY_DEFAULT )
              .putExtra( EXTRA_ERROR, this.status.name() )
              .putExtra( EXTRA_FILENAME, filename );
            sendBroadcast( notLoaded );
          }
        }
      } else if (ACTION_EXPAND_PLAYLIST.equals( action )) {
        this.setStatus( EXPANDING );

        // The expanded playlist is not returned in the Intent but kept
        // as a static variable
        Playlist playlist = getCurrentPlaylist();

        // Expanding needs a playlist already set by a load or setCurrentPlaylist. Otherwise it
        // reports ERROR_EXPANDING with neither filename nor id.
        if (playlist != null) {
          final String playlistId = playlist.getId();
          // Each resource id defaults to 0 when absent, and getStringArray throws
          // Resources.NotFoundException for an id it cannot resolve, so all four must be supplied.
          final int filesId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
          final int titlesId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
          final int descrsId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
          final int typesId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
          final String filename = intent.getStringExtra( EXTRA_FILENAME );
          // A missing filename gives null, which passes this test. savePlaylist then reports
          // ERROR_SAVING after the EXPANDED broadcast.
          final boolean saveAfterward = (!"".equals( filename ))
                                        && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING,
                                                                   false );

          // A cancel received before this intent was dequeued stops the expansion before any
          // resources are read.
          if (this.cancelled) {
            setStatus( CANCELLED_EXPANDING );
            broadcastError( null, playlist.getId() );
            playlist = null;
            return;
          } else if (playlist != null) {
            final Resources res = this.getResources();

            if (res != null) {
              this.expander = new PlaylistExpander( playlist.getId(), playlist.getName() );

              if (this.expander != null) {
                // A CANCEL that came before the expander was stored cancels it here
                if (this.cancelled) {
                  this.expander.cancel();
                }
                final String[] files =
                  res.getStringArray( filesId );
                final String[] titles =
                  res.getStringArray( titlesId );
                final String[] descrs =
                  res.getStringArray( descrsId );
                final String[] types =
                  res.getStringArray( typesId );

                // The builder is seeded with the current tracks and metadata before the resource
                // tracks are added.
                playlist =
                  this.expander.withTracks(playlist.getTracks())
                          .setDescription(playlist.getDescription())
                          .withTracks( files, titles, descrs, types )
                          .build();
              } else {
                playlist = null;
              }
            } else {
              playlist = null;
            }
          } else {
            playlist = null;
          }

          // The expander can be cancelled from the main thread during build, and that takes
          // precedence over a built playlist.
          if ((this.expander != null)
              && this.expander.isCancelled()) {
            setStatus( CANCELLED_EXPANDING );
            broadcastError( null, playlistId );
          } else if (playlist != null) {
            setStatus( EXPANDED );

            if (playlist != null) {
              final Intent loaded = new Intent()
                .setAction( ACTION_PLAYLIST_EXPANDED_BROADCAST )
                .addCategory( Intent.CATEGORY_DEFAULT );
              setCurrentPlaylist( playlist );
              loaded.putExtra( EXTRA_PLAYLIST_ID, playlist.getId() );
              sendBroadcast( loaded );
            }
            // Saving runs only after the EXPANDED broadcast, so receivers get EXPANDED first and
            // SAVED or an error afterwards.
            if (saveAfterward) {
              savePlaylist( playlist, filename );
            }
          } else {
            this.setStatus( ERROR_EXPANDING );
            broadcastError( null, playlistId );
          }
        } else {
          this.setStatus( ERROR_EXPANDING );
          broadcastError( null, null );
        }
      } else if (ACTION_SAVE_CURRENT_PLAYLIST.equals( action )) {
        // savePlaylist sets SAVING again itself. It saves whatever the last load or expand stored
        // in currentPlaylist.
        this.setStatus( SAVING );
        final String filename
          = intent.getStringExtra( EXTRA_FILENAME );
        savePlaylist( currentPlaylist, filename );
      } else if (ACTION_CANCEL_BACKGROUND_TASK.equals( action )) {
        // Cancellation is handled in onStartCommand
      }
    }
  }/* end onHandleIntent */

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // This runs on the main thread before the intent is queued, so a cancel reaches a task already
    // running on the worker instead of waiting behind it.
    if ((intent != null)
        && ACTION_CANCEL_BACKGROUND_TASK.equals( intent.getAction() )) {
      // Nothing in this class clears the flag, so later load or expand intents handled by this
      // instance also end as cancelled.
      this.cancelled = true;
      if (this.store != null) {
        this.store.state = TaskState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      this.stopSelf();
    }

    // The cancel intent is still queued to onHandleIntent, which does nothing with it.
    return super.onStartCommand( intent, flags, startId );
  }/* end onStartCommand */
}/* end class Audio121155_PlaylistManager */
