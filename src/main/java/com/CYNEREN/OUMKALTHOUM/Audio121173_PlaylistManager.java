/*
 * Runs playlist jobs as an IntentService: LOAD reads a playlist file and checks its age, EXPAND
 * appends tracks from string-array resources to the playlist held in memory, and SAVE writes that
 * playlist to a file, with each outcome sent as a broadcast. onHandleIntent takes requests one at
 * a time on the worker thread, while onStartCommand sees CANCEL at once on the main thread and
 * marks the cancelled flag, the store and the expander so the running job can notice. The static
 * lastPlaylist carries a playlist from a successful LOAD or EXPAND to later EXPAND and SAVE
 * requests, so those depend on one having succeeded first. setStatus writes each state change to
 * both the status field and a private preferences file, which the static status queries read from
 * any context.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121173_PlaylistManager extends IntentService
{

   /**
    * Process-wide, so it outlives a single service instance; it is what EXPAND and SAVE work on,
    * and onHandleIntent sets it before broadcasting PLAYLIST_LOADED or PLAYLIST_EXPANDED.
    */
   private static Playlist lastPlaylist = null;

   /**
    * In-memory copy of the last status written by setStatus; broadcastError reads it, and
    * onDestroy reads it on the main thread while the worker thread writes it, hence volatile.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Current load or save job; onStartCommand and onDestroy set its state to CANCELLED from the
    * main thread while the worker may be inside load() or save().
    */
   private volatile PlaylistStore store;
   /**
    * Current expand job, held in a field so that CANCEL or onDestroy can call cancel() on it while
    * build() runs.
    */
   private volatile PlaylistExpander expander;
   /**
    * Set only by a CANCEL in onStartCommand and not cleared in this class, so after one cancel
    * every later LOAD or EXPAND handled by this instance ends as cancelled.
    */
   private volatile boolean cancelled;


   public Audio121173_PlaylistManager()
   {
      // The name is given to the worker thread that runs onHandleIntent.
      super("Audio121173_PlaylistManager");
   }

   
   /**
    * Null until setLastPlaylist has been called.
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
    * Returns null when the load is cancelled or fails, the file is missing, or the data is older
    * than the limit. Status then holds NOT_FOUND, ERROR_LOADING or STALE, or stays LOADING on
    * cancel. A limit of zero or less disables the age check.
    */
   private Playlist loadPlaylist(String aFilename, long aMaxAgeMillisecs)
   {
      Playlist playlist = null;

      // Assigned to the field before load() so that a CANCEL arriving mid-load marks this very
      // store.
      store = new PlaylistStore();

      if ( store != null )
      {
         try
         {
            // Taken before load() so that the time spent reading does not add to the measured age.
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
               // Example: now = 1,000,000 and a stored timestamp of 900,000 give an age of 100,000
               // ms, fresh under the one-day default of 86,400,000; a timestamp later than now
               // gives a negative age, which the test below treats as stale.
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
                  // The playlist is built from the store only once the data is known to be fresh;
                  // a stale load returns null without building it.
                  playlist = store.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
               }
            }
         }
         catch (FileNotFoundException e)
         {
            // Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
            // rather than ERROR_LOADING.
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
    * Reads the status last persisted by setStatus, giving UNKNOWN if nothing was written yet;
    * valueOf throws if the stored text is not a PlaylistStatus name.
    */
   static PlaylistStatus getStatus(ContextWrapper aContext)
   {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;

      // The preference file is named per class, so each manager keeps its own status.
      SharedPreferences sp = aContext.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager", MODE_PRIVATE);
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
    * EXPANDING counts as loading too, so a caller waiting for a load also waits for an expand.
    */
   static boolean isLoading(ContextWrapper aContext)
   {
      PlaylistStatus status = getStatus(aContext);
      return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
   }


   /**
    * EXPANDING counts as saving too; a finished state such as SAVED or ERROR_SAVING counts as
    * neither.
    */
   static boolean isSaving(ContextWrapper aContext)
   {
      PlaylistStatus status = getStatus(aContext);
      return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
   }


   /**
    * Every status change passes through here, updating the field for this instance and the
    * preferences entry for the static queries; commit() writes synchronously, so getStatus sees
    * the new value once this returns.
    */
   private void setStatus(PlaylistStatus aStatus)
   {
      status = aStatus;

      SharedPreferences sp = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager", MODE_PRIVATE);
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
    * Writes aPlaylist to aPlaylistFilename and broadcasts PLAYLIST_SAVED on success; a null
    * playlist, a null or empty name, or an IOException from save() instead leaves ERROR_SAVING and
    * sends the error broadcast with the filename, which may be null.
    */
   private void savePlaylist(Playlist aPlaylist, String aPlaylistFilename)
   {
      // Starts true so that any path not reaching the end of the try block falls through to error
      // reporting.
      boolean broadcastError = true;

      if ( aPlaylist != null )
      {
         if ( (aPlaylistFilename != null) && !"".equals(aPlaylistFilename))
         {
            // While SAVING, onDestroy leaves the store alone so the write can finish.
            setStatus(PlaylistStatus.SAVING);

            // Replaces any earlier load store, so a CANCEL from now on marks the save job.
            store = new PlaylistStore(aPlaylist);
            if ( store == null ) return;

            try
            {
               store.save(this, aPlaylistFilename);
               setStatus(PlaylistStatus.SAVED);
               broadcastError = false;

               // сигнализируем результат
               Intent intent = new Intent();
               intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
    * Runs on the main thread as soon as an intent arrives, ahead of the queue, so CANCEL takes
    * effect while a job is still running rather than after it; the intent still goes to super and
    * later reaches onHandleIntent, where CANCEL does nothing.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if ( intent != null )
      {
         final String action = intent.getAction();

         if ( "com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.action.CANCEL".equals(action) )
         {
            // The flag is set first so that a job which has not yet created its store or expander
            // still sees the cancel.
            cancelled = true;
            if ( store != null ) store.state = TaskState.CANCELLED;
            if ( expander != null ) expander.cancel();
            // Stopping the service leads to onDestroy, which cancels any pending or running job
            // again.
            stopSelf();
         }
      }

      return super.onStartCommand(intent, flags, startId);
   }


   /**
    * Sends the ERROR broadcast with the current status field, so callers set the status first; the
    * filename and playlist id extras are added only when non-null.
    */
   private void broadcastError(String aFilename, String aPlaylistId)
   {
      Intent intent = new Intent();
      intent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.ERROR");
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
    * A save in progress is left to finish; a load store is marked cancelled only when running or
    * pending, while the expander is cancelled whatever the status.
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
    * Handles one queued request at a time on the worker thread, choosing the job by action and
    * reporting its outcome by broadcast.
    */
   @Override
   protected void onHandleIntent(Intent intent)
   {
      if ( intent != null )
      {
         final String action = intent.getAction();

         if ( "com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.action.LOAD".equals(action) )
         {
            // Persisted before any work so that isLoading reports true to observers during the
            // load.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
            // по умолчанию максимальный возраст - сутки
            final long maxAgeMillisecs = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            // A null or empty filename skips loading and ends as ERROR_LOADING.
            if ( (filename != null) && !"".equals(filename) )
            {
               Playlist result = loadPlaylist(filename, maxAgeMillisecs);

               // если была отменена загрузка
               if ( cancelled || ((store != null) && store.isCancelled()) ||
                   ((expander != null) && expander.isCancelled()) )
               {
                  // Cancellation wins over any result: a playlist that did load is dropped and
                  // lastPlaylist stays as it was; a cancelled expander left from an earlier EXPAND
                  // also makes this load count as cancelled.
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else if ( result == null )
               {
                  // плэйлист не загружен: сообщаем статус
                  Intent responseIntent = new Intent();
                  responseIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                  responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  // Carries STALE, NOT_FOUND or ERROR_LOADING.
                  responseIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
                  responseIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", filename);
                  sendBroadcast(responseIntent);
               }
               // плэйлист получен и в состоянии, пригодном для работы
               else
               {
                  Intent responseIntent = new Intent();
                  responseIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_LOADED");
                  responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  // Stored before the broadcast, which carries only the filename, so receivers
                  // fetch the playlist through getLastPlaylist.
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
         else if ( "com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.action.EXPAND".equals(action) )
         {
            // While EXPANDING, isLoading and isSaving both report true.
            setStatus(PlaylistStatus.EXPANDING);

            // The local copy shadows the static field, so the whole expand works on the playlist
            // present when it started.
            final Playlist lastPlaylist = getLastPlaylist();
            if ( lastPlaylist != null )
            {
               final String lastPlaylistId = lastPlaylist.getId();

               // All four resource ids must be supplied: a missing extra becomes 0, which
               // getStringArray cannot resolve to an array.
               int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
               int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               final String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
               // Saving needs the flag set and a non-empty filename; a null filename passes this
               // test, and savePlaylist then reports ERROR_SAVING.
               boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

               // если расширение было отменено
               Playlist result = null;
               // A CANCEL received earlier stops the expand before any resource is read.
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
                     // Stored in the field before the resources are read so that a CANCEL during
                     // build() can reach it.
                     expander = new PlaylistExpander(lastPlaylist.getId(), lastPlaylist.getName());
                     if ( expander  != null )
                     {
                        // A CANCEL that came before the expander was stored cancels it here
                        if ( cancelled ) expander.cancel();
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        // The current playlist's description and tracks go in first, then the
                        // tracks made from the four arrays.
                        result =
                           expander.
                              setDescription(lastPlaylist.getDescription()).
                              withTracks(lastPlaylist.getTracks()).
                              withTracks(files, titles, descriptions, trackTypes).
                              build();
                     }
                  }
               }

               // This branch keeps an early cancel from being reported a second time.
               if ( status == PlaylistStatus.CANCELLED_EXPANDING )
               {
                  // Already reported as cancelled above.
               }
               else if ( (expander != null) && expander.isCancelled() )
               {
                  // Cancelled while building, after the first check had passed.
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError((String) null, lastPlaylistId);
               }
               else if ( result == null )
               {
                  // build() gave no playlist although nothing was cancelled.
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError((String) null, lastPlaylistId);
               }
               // плэйлист получен и в состоянии, пригодном для работы
               else
               {
                  // EXPANDED is set before the broadcast and before any save, which then replaces
                  // it with SAVED or ERROR_SAVING.
                  setStatus(PlaylistStatus.EXPANDED);

                  if ( result != null )
                  {
                     Intent responseIntent = new Intent();
                     responseIntent.setAction("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // Stored before broadcasting so receivers calling getLastPlaylist get the
                     // expanded playlist, and so a later SAVE writes it.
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
               // No playlist has been loaded yet, so the error carries neither filename nor id.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError((String) null, (String) null);
            }
         }
         else if ( "com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.action.SAVE".equals(action) )
         {
            // With no last playlist or no filename, savePlaylist turns this into ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            savePlaylist(getLastPlaylist(), intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
         }
         else if ( "com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.action.CANCEL".equals(action) )
         {
            // отмена обрабатывается в onStartCommand
         }
      }
   }
}
