/*
 * Runs playlist load, expand, save and cancel requests as a background service and reports each
 * result through broadcasts. onHandleIntent takes work intents one at a time on the worker thread.
 * onStartCommand sees each intent first on the main thread, so a CANCEL can mark the current store
 * or expander immediately. Every step stores a PlaylistStatus in a field and in its own preference
 * file, which the static isLoading, isSaving and isExpanding checks read from any context. A
 * static field holds the playlist in memory; LOAD and EXPAND replace it, and EXPAND and SAVE read
 * it.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio121161_PlaylistManager extends IntentService {

  /**
   * Static, so one value is shared by all instances and by callers of the static accessors, and it
   * survives onDestroy within the process.
   */
  private static Playlist  currentPlaylist;
  /**
   * Only a CANCEL in onStartCommand sets this and nothing resets it, so every later LOAD or EXPAND
   * on this instance reports cancellation.
   */
  private volatile boolean cancelled;
  /**
   * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
   * the main thread to cancel it.
   */
  private volatile PlaylistExpander expander;
  /**
   * Follows the last value stored in preferences; error and not-loaded broadcasts put its name in
   * the STATUS extra.
   */
  private volatile PlaylistStatus   status = PlaylistStatus.UNKNOWN;
  /**
   * Each load and each save creates a new store here, so a cancel affects only the latest one.
   */
  private volatile PlaylistStore    fileStore;

  public Audio121161_PlaylistManager() { super("Audio121161_PlaylistManager"); }

  static Playlist getCurrentPlaylist() { return currentPlaylist; }

  /**
   * Returns null unless the file loaded and is fresh. STALE, NOT_FOUND or ERROR_LOADING records
   * why. A cancelled store leaves LOADING in place, and a failed one records ERROR_LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis) {

    Playlist result = null;
    fileStore = new PlaylistStore();
    if (fileStore != null) {
      try {
        // Time is taken before loading, so age runs from the start of the call; with the default
        // 86,400,000 ms limit, a timestamp 25 hours old gives age 90,000,000 and STALE.
        long now = System.currentTimeMillis();
        fileStore.load(this, fileName);
        if ((!fileStore.isCancelled())&&(!fileStore.hasFailed())) {
          long age = now - fileStore.timestamp;
          // A limit of zero or less disables the age check, and a timestamp in the future makes
          // age negative, which also counts as stale.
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
   * Returns the status committed by updateStatus, or UNKNOWN when the key was never written.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {

    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = context.getSharedPreferences(
      "com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager", MODE_PRIVATE);
    if (preferences != null) {
      if (preferences.contains("STATUS")) {
        result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return result;
  }

  static void setCurrentPlaylist(Playlist currentPlaylist) {
    Audio121161_PlaylistManager.currentPlaylist = currentPlaylist;
  }

  /**
   * On success the status goes to SAVING then SAVED, and PLAYLIST_SAVED carries the file name. A
   * null playlist or a null or empty name gives ERROR_SAVING and an error broadcast, and no file
   * is written.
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
      broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
   * commit writes synchronously, so a readStatus call made right after sees the new value.
   */
  private void updateStatus(PlaylistStatus status) {

    // Assigned before the preference write so broadcasts that read this field match the stored
    // status.
    this.status = status;
    SharedPreferences preferences = getSharedPreferences(
      "com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager", MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }

  /**
   * Broadcasts ERROR with the current status name; the file name and playlist id extras appear
   * only when non-null.
   */
  private void broadcastError(String fileName, String playlistId) {

    Intent broadcast = new Intent();
    broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.ERROR");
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
   * EXPANDING makes both this and isSaving true, so either check reports busy during an expansion.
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
    // A store in SAVING is left to complete; a pending or running store in any other status is
    // marked cancelled.
    if ((status != PlaylistStatus.SAVING)&&(fileStore != null)&&(fileStore.isPending()||fileStore.isRunning())) {
      fileStore.state = TaskState.CANCELLED;
    }
    if ((expander != null)&&(expander.isPending()||expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Chooses a branch by action; CANCEL and any unmatched action do nothing here.
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent == null) {
      return;
    }

    String action = intent.getAction();

    if ("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.action.LOAD".equals(action)) {
      updateStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
      // One day, 86,400,000 ms, is the default limit and fits in int before widening to long.
      long maxAgeMillis = intent.getLongExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
        24*60*60*1000);
      if ((fileName == null)||("".equals(fileName))) {
        updateStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
      // Tested before the result, so a cancel arriving after the file loaded still gives
      // CANCELLED_LOADING and no playlist is published.
      if ((cancelled)||((fileStore != null)&&(fileStore.isCancelled()))||
        ((expander != null)&&(expander.isCancelled()))) {
        updateStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (playlist != null) {
        if (playlist != null) {
          Intent broadcast = new Intent();
          broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_LOADED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // The loaded playlist is made current before the broadcast goes out.
          currentPlaylist = playlist;
          broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
          sendBroadcast(broadcast);
        }
      }
      else {
        Intent broadcast = new Intent();
        broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status loadPlaylist recorded, such as STALE or NOT_FOUND, so receivers learn
        // why nothing loaded.
        broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS", status.name());
        broadcast.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", fileName);
        sendBroadcast(broadcast);
      }
    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.action.EXPAND".equals(action)) {
      updateStatus(PlaylistStatus.EXPANDING);
      String playlistId = null;
      // Expansion starts from whatever LOAD, EXPAND or setCurrentPlaylist last stored; with none
      // it fails immediately.
      Playlist unexpandedPlaylist = currentPlaylist;
      if (unexpandedPlaylist == null) {
        updateStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      playlistId = unexpandedPlaylist.getId();
      // Every id must name a string-array resource; a missing extra defaults to 0, which is not a
      // valid resource id.
      int filesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME");
      // Saving requires the flag and a non-empty name; a null name passes this check, but
      // savePlaylist then records ERROR_SAVING.
      boolean saveAfterExpanding = !("".equals(fileName))&&(intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist playlist = null;
      // A CANCEL that arrived before any expander existed ends the request here, before resources
      // are read.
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
      // The build can be cancelled from the main thread while it runs; that result takes priority
      // over any playlist it returned.
      if ((expander != null)&&(expander.isCancelled())) {
        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError((String)null, playlistId);
        return;
      }
      if (playlist != null) {
        // Status becomes EXPANDED, then passes through SAVING to SAVED or ERROR_SAVING when a save
        // follows.
        updateStatus(PlaylistStatus.EXPANDED);
        if (playlist != null) {
          Intent broadcast = new Intent();
          broadcast.setAction("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // Replacing the current playlist means a later SAVE writes the expanded version.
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
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.action.SAVE".equals(action)) {
      // savePlaylist writes SAVING again for valid input, or ERROR_SAVING for a null playlist or
      // missing name.
      updateStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME"));
    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.action.CANCEL".equals(action)) {
      // Cancellation is handled in onStartCommand
    }
  }

  /**
   * Called on the main thread for each start request before the intent is queued, so CANCEL can
   * reach work the worker thread is already doing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (intent != null) {
      if ("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
        cancelled = true;
        if (fileStore != null) {
          // Marks the latest store cancelled, whether it is loading or saving.
          fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Requests the service stop; onDestroy then cancels a store or expander still pending or
        // running.
        this.stopSelf();
      }
    }
    // The CANCEL intent is still queued and later reaches onHandleIntent, which ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
}
