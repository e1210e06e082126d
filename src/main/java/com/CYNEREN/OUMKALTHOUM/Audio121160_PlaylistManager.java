/*
 * Runs playlist load, expand, save and cancel requests as a background service and reports each
 * outcome through broadcasts. Work intents are handled one at a time on the worker thread in
 * onHandleIntent. onStartCommand sees every intent first on the main thread, so a CANCEL can flag
 * the running store or expander at once. Each step records a PlaylistStatus both in a field and in
 * shared preferences, which lets the static isLoading, isSaving and isExpanding checks answer from
 * any context. The playlist in memory lives in a static field that LOAD and EXPAND replace and
 * that EXPAND and SAVE read.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121160_PlaylistManager extends IntentService {

  /**
   * Static, so it is shared by every instance of this service and by callers of the static getter
   * and setter, and it outlives onDestroy within the process.
   */
  private static Playlist  currentPlaylist;
  /**
   * Set only by a CANCEL in onStartCommand and never cleared, so every later LOAD or EXPAND
   * handled by the same instance ends as cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
   * the main thread to cancel it.
   */
  private volatile PlaylistExpander expander;
  /**
   * Mirrors the last value written to preferences; error and not-loaded broadcasts copy its name
   * into the STATUS extra.
   */
  private volatile PlaylistStatus   status = PlaylistStatus.UNKNOWN;
  /**
   * Replaced by each load and each save, so a cancel reaches only the most recent store.
   */
  private volatile PlaylistStore    fileStore;

  public Audio121160_PlaylistManager() { super("Audio121160_PlaylistManager"); }

  static Playlist getCurrentPlaylist() { return currentPlaylist; }

  /**
   * Returns null unless the file loaded and is fresh. The status written tells which case applied:
   * STALE, NOT_FOUND or ERROR_LOADING. A cancelled store leaves the status at LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis) {

    Playlist result = null;
    fileStore = new PlaylistStore();
    if (fileStore != null) {
      try {
        // The clock is read before load, so age counts from the start of the call; with the
        // default limit of 86,400,000 ms, a timestamp 25 hours old gives age 90,000,000 and STALE.
        long now = System.currentTimeMillis();
        fileStore.load(this, fileName);
        if ((!fileStore.isCancelled())&&(!fileStore.hasFailed())) {
          long age = now - fileStore.timestamp;
          // A limit of zero or below skips the age test entirely, while a timestamp later than now
          // gives a negative age and also counts as stale.
          if ((maxAgeMillis > 0)&&((age < 0)||(age > maxAgeMillis))) {
            updateStatus(PlaylistStatus.STALE);
          }
          else {
            result = fileStore.getPlaylist(this);
            updateStatus(PlaylistStatus.FRESH);
          }
        }
        else if (fileStore.hasFailed()) {
          updateStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e) {
        // Fail silently
        updateStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        updateStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }

  /**
   * Reads the status that updateStatus committed, returning UNKNOWN when the key has never been
   * written.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {

    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = context.getSharedPreferences(
      "com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager", MODE_PRIVATE);
    if (preferences != null) {
      if (preferences.contains("STATUS")) {
        result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return result;
  }

  static void setCurrentPlaylist(Playlist currentPlaylist) {
    Audio121160_PlaylistManager.currentPlaylist = currentPlaylist;
  }

  /**
   * On success the status moves to SAVING then SAVED and PLAYLIST_SAVED is broadcast with the file
   * name. A null playlist or a null or empty name records ERROR_SAVING and broadcasts an error
   * instead.
   */
  private void savePlaylist(Playlist playlist, String fileName) {

    if ((playlist == null)||(fileName == null)||("".equals(fileName))) {
      updateStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    updateStatus(PlaylistStatus.SAVING);
    fileStore = new PlaylistStore(playlist);
    if (fileStore == null) {
      return;
    }
    try {
      fileStore.save(this, fileName);
      updateStatus(PlaylistStatus.SAVED);
      Intent broadcast = new Intent();
      broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_SAVED");
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
      sendBroadcast(broadcast);
    }
    catch (IOException e) {
      e.printStackTrace();
      updateStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }

  /**
   * commit writes synchronously, so readStatus called right after this returns sees the new value.
   */
  private void updateStatus(PlaylistStatus status) {

    // Set before the preference write so broadcasts that read this field carry the same status
    // that was stored.
    this.status = status;
    SharedPreferences preferences = getSharedPreferences(
      "com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager", MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }

  /**
   * Sends the ERROR broadcast tagged with the current status; file name and playlist id extras are
   * added only when non-null.
   */
  private void broadcastError(String fileName, String playlistId) {

    Intent broadcast = new Intent();
    broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.ERROR");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) {
      broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(broadcast);
  }

  static boolean isExpanding(ContextWrapper context) {
    return (readStatus(context) == PlaylistStatus.EXPANDING);
  }

  /**
   * EXPANDING counts as both loading and saving, so either check reports busy while an expansion
   * runs.
   */
  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.LOADING)||(status == PlaylistStatus.EXPANDING));
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.SAVING)||(status == PlaylistStatus.EXPANDING));
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // A store left in SAVING is allowed to finish; only a pending or running store in any other
    // status is marked cancelled.
    if ((status != PlaylistStatus.SAVING)&&(fileStore != null)&&(fileStore.isPending()||fileStore.isRunning())) {
      fileStore.state = TaskState.CANCELLED;
    }
    if ((expander != null)&&(expander.isPending()||expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Dispatches on the action string; an intent whose action matches no branch, and CANCEL, does
   * nothing here.
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent == null) {
      return;
    }

    String action = intent.getAction();

    if ("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.action.LOAD".equals(action)) {
      updateStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
      // The default limit is one day, 86,400,000 ms, which fits in int before widening to long.
      long maxAgeMillis = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
        24*60*60*1000);
      if ((fileName == null)||("".equals(fileName))) {
        updateStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
      // Checked before the result, so a cancel that lands after the file loaded still yields
      // CANCELLED_LOADING and publishes no playlist.
      if ((cancelled)||((fileStore != null)&&(fileStore.isCancelled()))||
        ((expander != null)&&(expander.isCancelled()))) {
        updateStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (playlist != null) {
        if (playlist != null) {
          Intent broadcast = new Intent();
          broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_LOADED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // The loaded playlist becomes the current one before listeners are told.
          currentPlaylist = playlist;
          broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
          sendBroadcast(broadcast);
        }
      }
      else {
        Intent broadcast = new Intent();
        broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status loadPlaylist recorded, such as STALE or NOT_FOUND, so receivers can
        // tell why nothing loaded.
        broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
        broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
        sendBroadcast(broadcast);
      }
    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.action.EXPAND".equals(action)) {
      updateStatus(PlaylistStatus.EXPANDING);
      String playlistId = null;
      // Expansion works on whatever LOAD, EXPAND or setCurrentPlaylist last stored; with none it
      // fails at once.
      Playlist unexpandedPlaylist = currentPlaylist;
      if (unexpandedPlaylist == null) {
        updateStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      playlistId = unexpandedPlaylist.getId();
      // Each id must name a string-array resource; an absent extra defaults to 0, which is not a
      // valid resource id.
      int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
      // Saving needs the flag set and a name other than empty; a null name passes this test, but
      // savePlaylist then records ERROR_SAVING.
      boolean saveAfterExpanding = !("".equals(fileName))&&(intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist playlist = null;
      // A CANCEL seen before any expander exists stops here without reading resources.
      if (cancelled) {
        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError((String)null, unexpandedPlaylist.getId());
        return;
      }
      else if (unexpandedPlaylist != null) {
        Resources resources = getResources();
        if (resources != null) {
          expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
          if (expander != null) {
            // A CANCEL that came before the expander was stored cancels it here
            if (cancelled) {
              expander.cancel();
            }
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            playlist = expander.setTitle(unexpandedPlaylist.getTitle()).
              setDescription(unexpandedPlaylist.getDescription()).
              withTracks(files, titles, descriptions, trackTypes).
              build();
          }
        }
      }
      // The build may be cancelled from the main thread while it runs; that outcome wins over any
      // playlist it returned.
      if ((expander != null)&&(expander.isCancelled())) {
        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError((String)null, playlistId);
        return;
      }
      if (playlist != null) {
        // Status moves to EXPANDED, then through SAVING to SAVED or ERROR_SAVING when a save
        // follows.
        updateStatus(PlaylistStatus.EXPANDED);
        if (playlist != null) {
          Intent broadcast = new Intent();
          broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // The expanded playlist replaces the current one, so a later SAVE writes the expanded
          // form.
          currentPlaylist = playlist;
          broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
          sendBroadcast(broadcast);
        }
        if (saveAfterExpanding) {
          savePlaylist(playlist, fileName);
        }
      }
      else {
        updateStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError((String)null, playlistId);
      }
      return;
    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.action.SAVE".equals(action)) {
      // savePlaylist writes SAVING again on valid input, or ERROR_SAVING for a null playlist or
      // missing name.
      updateStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.action.CANCEL".equals(action)) {
      // Cancellation is handled in onStartCommand
    }
  }

  /**
   * Runs on the main thread for each start request before the intent is queued, which lets CANCEL
   * interrupt work already in progress on the worker thread.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (intent != null) {
      if ("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
        cancelled = true;
        if (fileStore != null) {
          // Marks whichever store the worker last created, loading or saving, as cancelled.
          fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Asks the service to stop; onDestroy then cancels a store or expander that is still
        // pending or running.
        this.stopSelf();
      }
    }
    // The CANCEL intent is still queued here and later reaches onHandleIntent, where it is
    // ignored.
    return super.onStartCommand(intent, flags, startId);
  }
}
