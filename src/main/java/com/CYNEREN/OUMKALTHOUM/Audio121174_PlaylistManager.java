/*
 * Serves playlist requests as an IntentService: LOAD reads a stored playlist and rejects it when
 * too old, EXPAND adds tracks taken from string-array resources to the in-memory playlist, and
 * SAVE writes that playlist out, each result announced by broadcast. Requests queue to
 * onHandleIntent on one worker thread, while CANCEL is also caught in onStartCommand on the main
 * thread, which flags the instance and marks the current store and expander so the job in progress
 * can stop. The static lastPlaylist passes a playlist from a successful LOAD or EXPAND to later
 * EXPAND and SAVE requests, which therefore depend on it. setStatus records each state in the
 * status field and in a private preferences file read by the static status queries.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121174_PlaylistManager extends IntentService
{

   /**
    * Shared across the process rather than tied to one instance; EXPAND and SAVE act on it, and
    * onHandleIntent assigns it just before broadcasting PLAYLIST_LOADED or PLAYLIST_EXPANDED.
    */
   private static Playlist lastPlaylist = null;

   /**
    * Mirrors the value last given to setStatus; broadcastError and onDestroy read it, the latter
    * on the main thread while the worker writes, hence volatile.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Load or save job in progress; the main thread sets its state to CANCELLED from onStartCommand
    * or onDestroy while the worker is inside load() or save().
    */
   private volatile PlaylistStore store;
   /**
    * Expand job in progress, kept in a field so CANCEL or onDestroy can call cancel() on it during
    * build().
    */
   private volatile PlaylistExpander expander;
   /**
    * Becomes true only on a CANCEL in onStartCommand and is not reset in this class, so once set,
    * each later LOAD or EXPAND on this instance is reported as cancelled.
    */
   private volatile boolean cancelled;


   public Audio121174_PlaylistManager()
   {
      // Used as the name of the worker thread that runs onHandleIntent.
      super("Audio121174_PlaylistManager");
   }

   
   /**
    * Stays null until setLastPlaylist is called.
    */
   static Playlist getLastPlaylist()
   {
      return lastPlaylist;
   }


   static void setLastPlaylist(Playlist aPlaylist)
   {
      lastPlaylist = aPlaylist;
   }


   /**
    * Null means cancelled, failed, missing or stale. The status tells which, except that cancel
    * leaves it at LOADING. A limit of zero or less turns off the age check.
    */
   private Playlist loadPlaylist(String aFilename, long aMaxAgeMillisecs)
   {
      Playlist playlist = null;

      // Put in the field before load() starts so a CANCEL during the load reaches this store.
      store = new PlaylistStore();

      if ( store != null )
      {
         try
         {
            // Read before load() so the age does not include the time taken to read the file.
            long now = System.currentTimeMillis();

            store.load(this, aFilename);
            if ( store.isCancelled() || store.hasFailed() )
            {
               // загрузка отменена или не удалась: плэйлист остаётся NULL,
               // неудача - статус ERROR_LOADING, отмену разбирает вызвавшая процедура onHandleIntent
               if ( !store.isCancelled() )
               {
                  setStatus(PlaylistStatus.ERROR_LOADING);
               }
            }
            else
            // иначе загрузка была выполнена, теперь выясним, насколько свежей она была
            {
               // Example: with now at 5,000,000 and a timestamp of 4,000,000 the age is 1,000,000
               // ms, fresh under the default of 86,400,000; a limit of 500,000 would make it
               // stale, and a timestamp ahead of now yields a negative age, also stale.
               long retrievalAge = now - store.timestamp;

               // если загруженный плэйлист слишком старый, то возвращаем плэйлист = NULL и статус STALE,
               // иначе загружаем его
               // старый плэйлист: (МаксВозраст задан И (возраст отрицателен ИЛИ больше МаксВозраста))
               if ( (aMaxAgeMillisecs > 0) && ((retrievalAge < 0) || (retrievalAge > aMaxAgeMillisecs)) )
               {
                  setStatus(PlaylistStatus.STALE);
               }
               else
               {
                  // The playlist is built only after the freshness test passes; a stale result
                  // returns null without building it.
                  playlist = store.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
               }
            }
         }
         catch (FileNotFoundException e)
         {
            // FileNotFoundException extends IOException, so this catch must stay first for a
            // missing file to report NOT_FOUND.
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException e)
         {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }


   /**
    * Returns the status last stored by setStatus, or UNKNOWN when none has been written; valueOf
    * throws if the stored text is not a PlaylistStatus name.
    */
   static PlaylistStatus getStatus(ContextWrapper aContext)
   {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;

      // Only this class's status is kept in this file.
      SharedPreferences sp = aContext.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager", MODE_PRIVATE);
      if ( (sp != null) && sp.contains("STATUS") )
      {
         result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
      return result;
   }


   static boolean isExpanding(ContextWrapper aContext)
   {
      return (getStatus(aContext) == PlaylistStatus.EXPANDING);
   }


   /**
    * An expand counts as loading, so anyone waiting for a load also waits through EXPANDING.
    */
   static boolean isLoading(ContextWrapper aContext)
   {
      PlaylistStatus status = getStatus(aContext);
      return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
   }


   /**
    * An expand also counts as saving; finished states such as SAVED count as neither.
    */
   static boolean isSaving(ContextWrapper aContext)
   {
      PlaylistStatus status = getStatus(aContext);
      return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
   }


   /**
    * Sole writer of the status: the field serves this instance, the preferences entry serves the
    * static queries; commit() is synchronous, so the new value is readable once this returns.
    */
   private void setStatus(PlaylistStatus aStatus)
   {
      status = aStatus;

      SharedPreferences sp = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager", MODE_PRIVATE);
      if ( sp != null )
      {
         SharedPreferences.Editor sped = sp.edit();

         if ( sped != null )
         {
            sped.putString("STATUS", aStatus.name());
            sped.commit();
         }
      }
   }


   /**
    * On success writes the playlist, sets SAVED and broadcasts PLAYLIST_SAVED; a null playlist, a
    * null or empty filename, or an IOException from save() ends as ERROR_SAVING with the error
    * broadcast, whose filename may be null.
    */
   private void savePlaylist(Playlist aPlaylist, String aPlaylistFilename)
   {
      // True by default so that every path missing the end of the try block ends in error
      // reporting.
      boolean broadcastError = true;

      if ( aPlaylist != null )
      {
         if ( (aPlaylistFilename != null) && !"".equals(aPlaylistFilename))
         {
            // onDestroy does not cancel the store while the status is SAVING, so the write
            // completes.
            setStatus(PlaylistStatus.SAVING);

            // Takes the place of any previous load store, so CANCEL now targets this save.
            store = new PlaylistStore(aPlaylist);
            if ( store == null ) return;

            try
            {
               store.save(this, aPlaylistFilename);
               setStatus(PlaylistStatus.SAVED);
               broadcastError = false;

               // сигнализируем результат
               Intent intent = new Intent();
               intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_SAVED");
               intent.addCategory(Intent.CATEGORY_DEFAULT);
               intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", aPlaylistFilename);
               sendBroadcast(intent);
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         }
      }

      if ( broadcastError )
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(aPlaylistFilename, null);
      }
   }


   /**
    * Called on the main thread the moment an intent arrives, before it is queued, so CANCEL acts
    * on the running job immediately; super still queues the intent, and onHandleIntent later
    * ignores CANCEL.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if ( intent != null )
      {
         final String action = intent.getAction();

         if ( "com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.action.CANCEL".equals(action) )
         {
            // Raised first so a job that has not yet assigned its store or expander still notices
            // the cancel.
            cancelled = true;
            if ( store != null ) store.state = TaskState.CANCELLED;
            if ( expander != null ) expander.cancel();
            // Stopping leads to onDestroy, which cancels any unfinished job again.
            stopSelf();
         }
      }

      return super.onStartCommand(intent, flags, startId);
   }


   /**
    * Broadcasts ERROR carrying the status field as it stands, so callers set the status
    * beforehand; null filename or id extras are left out.
    */
   private void broadcastError(String aFilename, String aPlaylistId)
   {
      Intent intent = new Intent();
      intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
      if ( aFilename != null )
         intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", aFilename);
      if ( aPlaylistId != null )
         intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", aPlaylistId);
      sendBroadcast(intent);
   }


   @Override
   public void onCreate()
   {
      super.onCreate();
   }


   /**
    * Unless a save is under way, a running or pending load store is marked cancelled; the expander
    * is cancelled in either case.
    */
   @Override
   public void onDestroy()
   {
      // если в данный момент выполняется запись, то не отвлекаем её от дела
      if ( status != PlaylistStatus.SAVING )
      {
         // незавершённую загрузку помечаем как отменённую
         if ( store != null )
         {
            if ( store.isRunning() || store.isPending() )
               store.state = TaskState.CANCELLED;
         }
      }

      if ( (expander != null) && (expander.isRunning() || expander.isPending()) )
      {
         expander.cancel();
      }

      super.onDestroy();
   }


   /**
    * Takes queued requests one at a time on the worker thread, picks the job by action and
    * announces its outcome by broadcast.
    */
   @Override
   protected void onHandleIntent(Intent intent)
   {
      if ( intent != null )
      {
         final String action = intent.getAction();

         if ( "com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.action.LOAD".equals(action) )
         {
            // Written before the work begins so isLoading is true for observers throughout the
            // load.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
            // по умолчанию максимальный возраст - сутки
            final long maxAgeMillisecs = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            // With no filename, or an empty one, nothing is loaded and the result is
            // ERROR_LOADING.
            if ( (filename != null) && !"".equals(filename) )
            {
               Playlist result = loadPlaylist(filename, maxAgeMillisecs);

               // если была отменена загрузка
               if ( cancelled || ((store != null) && store.isCancelled()) ||
                   ((expander != null) && expander.isCancelled()) )
               {
                  // A cancel takes precedence over the result: any loaded playlist is discarded
                  // and lastPlaylist is not changed; an expander cancelled during an earlier
                  // EXPAND also turns this load into a cancel.
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else if ( result == null )
               {
                  // плэйлист не загружен: сообщаем статус
                  Intent responseIntent = new Intent();
                  responseIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                  responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  // One of STALE, NOT_FOUND or ERROR_LOADING.
                  responseIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
                  responseIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
                  sendBroadcast(responseIntent);
               }
               // плэйлист получен и в состоянии, пригодном для работы
               else
               {
                  Intent responseIntent = new Intent();
                  responseIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_LOADED");
                  responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  // Assigned ahead of the broadcast, which holds only the filename, so receivers
                  // obtain the playlist from getLastPlaylist.
                  setLastPlaylist(result);
                  responseIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
                  sendBroadcast(responseIntent);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         }
         else if ( "com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.action.EXPAND".equals(action) )
         {
            // EXPANDING makes both isLoading and isSaving return true.
            setStatus(PlaylistStatus.EXPANDING);

            // This local hides the static field, so the expand uses the playlist that was present
            // when it began.
            final Playlist lastPlaylist = getLastPlaylist();
            if ( lastPlaylist != null )
            {
               final String lastPlaylistId = lastPlaylist.getId();

               // Each of the four resource ids must be present: an absent extra gives 0, which
               // getStringArray cannot resolve to an array.
               int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
               int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               final String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
               // A save follows only if the flag is true and the filename is not empty; a null
               // filename passes here, and savePlaylist then reports ERROR_SAVING.
               boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

               // если расширение было отменено
               Playlist result = null;
               // An earlier CANCEL ends the expand before any resources are read.
               if ( cancelled )
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError((String) null, lastPlaylist.getId());
               }
               else if ( lastPlaylist != null )
               {
                  final Resources resources = getResources();
                  if ( (resources != null) )
                  {
                     // Kept in the field before the arrays are read so CANCEL can reach it while
                     // build() runs.
                     expander = new PlaylistExpander(lastPlaylist.getId(), lastPlaylist.getName());
                     if ( expander  != null )
                     {
                        // A CANCEL that came before the expander was stored cancels it here
                        if ( cancelled ) expander.cancel();
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        // The existing description and tracks are added before the tracks made
                        // from the four arrays.
                        result =
                           expander.
                              setDescription(lastPlaylist.getDescription()).
                              withTracks(lastPlaylist.getTracks()).
                              withTracks(files, titles, descriptions, trackTypes).
                              build();
                     }
                  }
               }

               // Keeps a cancel already reported from being broadcast twice.
               if ( status == PlaylistStatus.CANCELLED_EXPANDING )
               {
                  // Already reported before the build was attempted.
               }
               else if ( (expander != null) && expander.isCancelled() )
               {
                  // The cancel came during the build, after the first check.
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError((String) null, lastPlaylistId);
               }
               else if ( result == null )
               {
                  // No playlist came from build() and nothing was cancelled.
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError((String) null, lastPlaylistId);
               }
               // плэйлист получен и в состоянии, пригодном для работы
               else
               {
                  // Set before the broadcast and before any save, which then overwrites it with
                  // SAVED or ERROR_SAVING.
                  setStatus(PlaylistStatus.EXPANDED);

                  if ( result != null )
                  {
                     Intent responseIntent = new Intent();
                     responseIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // Assigned before the broadcast so receivers see the expanded playlist
                     // through getLastPlaylist and a later SAVE writes it.
                     setLastPlaylist(result);
                     responseIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                     sendBroadcast(responseIntent);
                  }

                  if ( saveAfterExpanding )
                     savePlaylist(result, filename);
               }
            }
            else
            {
               // Nothing has been loaded, so the error goes out with neither filename nor id.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError((String) null, (String) null);
            }
         }
         else if ( "com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.action.SAVE".equals(action) )
         {
            // savePlaylist changes this to ERROR_SAVING when there is no last playlist or no
            // filename.
            setStatus(PlaylistStatus.SAVING);

            savePlaylist(getLastPlaylist(), intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
         }
         else if ( "com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.action.CANCEL".equals(action) )
         {
            // отмена обрабатывается в onStartCommand
         }
      }
   }
}
