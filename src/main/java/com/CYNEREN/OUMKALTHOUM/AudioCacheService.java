/*
 * Runs an Android service that owns the audio cache map, answers queries on it, and hands slow
 * work to other services: FileDownloader fetches files, AudioCacheSaver writes the map to a file
 * and AudioCacheLoader reads one back. Those workers report by broadcast, and the three nested
 * receivers turn the reports into cache state changes and re-broadcast them under this service's
 * own AudioCache actions. The fields saving, savingFile, loading, loadingFile, loadedFile and
 * pendingFile track saves and loads in flight, so a cache switch runs as a save of the current
 * file followed by a load of the pending one. Requests arrive as onStartCommand actions or through
 * the binder returned by onBind.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCache by passing each query and setter to the cache field, with neutral
 * fallbacks while that field is null, as it is after onDestroy.
 */
public class AudioCacheService extends Service implements
                                                    AudioCache
{
    /**
     * True while a save started by saveCache waits for its SAVED, CANCELLED or ERROR reply;
     * savingFile names that file, and a second save of the same name is dropped while it is set.
     */
    boolean saving;
    String savingFile;
    /**
     * True while a load started by loadCache waits for its reply; loadingFile names that file, and
     * only a reply for that name is accepted.
     */
    boolean loading;
    /**
     * Name of the file the current map came from. It is set only when a load succeeds, and the map
     * is saved back to it on a switch and on destroy.
     */
    String loadedFile;
    String loadingFile;
    /**
     * Cache file to load once the running save replies; empty when no switch is waiting.
     */
    String pendingFile;
    /**
     * A successful load replaces this field with a new map, so any reference to the old map kept
     * elsewhere goes stale.
     */
    AudioCache cache;
    private final Handler handler;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    CacheCallback listener;

    public AudioCacheService()
    {
        cache = new AudioCacheMap();
        handler = new Handler();
        loadedFile = "";
        pendingFile = "";
    }

    /**
     * From API 33 the overload with flags is available, and RECEIVER_NOT_EXPORTED limits the
     * receiver to broadcasts from this app; older versions use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Sends the whole map as an extra to AudioCacheSaver and marks the save as in flight. Nothing
     * happens for a null or empty name, a null cache, or a name already being saved, so repeated
     * requests for one file are dropped until the saver's reply clears savingFile.
     */
    private void saveCache(String filename)
    {
        if(filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile))
        {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUDIO_CACHE", (AudioCacheMap)cache);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME", filename);
            saving = true;
            savingFile = filename;
            startService(intent);
        }
    }

    /**
     * This and the other delegating overrides below return a neutral value instead of failing when
     * the cache is null: CacheItem.empty(), an empty string, false or CacheState.NONE.
     */
    @Override
    public final CacheItem getItem(String uri)
    {
        if(cache != null)
            return cache.getItem(uri);
        else
            return CacheItem.empty();
    }

    @Override
    public final String getCacheDirPath()
    {
        if(cache != null)
            return cache.getCacheDirPath();
        else
            return "";
    }

    @Override
    public final void setListener(CacheCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public final void setLength(String uri, int length)
    {
        if(cache != null)
            cache.setLength(uri, length);
    }

    @Override
    public final void setLengthAndStatus(String uri, int length, CacheState status)
    {
        if(cache != null)
            cache.setLengthAndStatus(uri, length, status);
    }

    @Override
    public final void setStatus(String uri, CacheState status)
    {
        if(cache != null)
            cache.setStatus(uri, status);
    }

    @Override
    public final void setPath(String uri, String path)
    {
        if(cache != null)
            cache.setPath(uri, path);
    }

    /**
     * Every broadcast built here carries an explicit action and the DEFAULT category. This one
     * also passes on the autoplay flag from the original download request.
     */
    final void broadcastDownloaded(String from_uri, String to_path, boolean playWhenFinished)
    {
        Intent response = new Intent();
        response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCache.broadcast.DOWNLOADED");
        response.addCategory("android.intent.category.DEFAULT");
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", from_uri);
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TO_PATH", to_path);
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", playWhenFinished);
        sendBroadcast(response);
    }

    /**
     * Shares the ERROR action with broadcastError and broadcastErrorFile; only this variant sets
     * ERROR_MESSAGE, and it puts the uri under FILE.
     */
    final void broadcastErrorMessage(String from_uri, String errorMessage)
    {
        Intent response = new Intent();
        response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCache.broadcast.ERROR");
        response.addCategory("android.intent.category.DEFAULT");
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE", errorMessage);
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FILE", from_uri);
        sendBroadcast(response);
    }

    @Override
    public final void setCached(String uri, boolean val_cached)
    {
        if(cache != null)
            cache.setCached(uri, val_cached);
    }

    /**
     * Returns true when the file is already usable or a download was started. It returns false for
     * a null cache, a null or empty uri, or unavailable storage.
     */
    public final boolean startDownload(String from_uri, boolean reload, boolean playWhenFinished)
    {
        boolean start = true;
        if(cache != null && from_uri != null && from_uri.length() > 0)
        {
            // With reload false and the item marked cached, the file on disk decides the path. If
            // it exists, the status becomes READY and ALREADY_IN_CACHE is sent instead of
            // downloading; if it is gone, control falls through and the file is fetched again.
            if(!reload && (cache.isCached(from_uri))) {
                String to_path = cache.getPath(from_uri);
                if(new File(to_path).exists()) {
                    cache.setStatus(from_uri, CacheState.READY);
                    Intent response = new Intent();
                    response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCache.broadcast.ALREADY_IN_CACHE");
                    response.addCategory("android.intent.category.DEFAULT");
                    response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", from_uri);
                    response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TO_PATH", to_path);
                    response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", playWhenFinished);
                    sendBroadcast(response);
                    return start;
                }
            }
            // The status becomes QUEUED before FileDownloader starts; the DOWNLOADING report
            // handled in FileDownloaderReceiver moves it on from there.
            if(PlaybackSettings.isStorageAvailable() ) {
                cache.setStatus(from_uri, CacheState.QUEUED);
                File cDir = new File(cache.getCacheDirPath());
                // The cache directory may not exist yet, so it is created before a path inside it
                // is handed to the downloader.
                cDir.mkdirs();
                // A fresh path is generated and stored for every download, including a reload of
                // an item that already has one. The intent then reads the path back from the
                // cache.
                String path = cache.generatePath(from_uri);
                cache.setPath(from_uri, path);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", from_uri);
                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TO_PATH", cache.getPath(from_uri));
                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", playWhenFinished);
                // OVERWRITE is always false here; the reload argument only affects the
                // already-cached check above.
                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.OVERWRITE", false);
                ArrayList<String> invalidMIMETypes = new ArrayList<String>();
                invalidMIMETypes.add("text/html");
                intent.putStringArrayListExtra("com.CYNEREN.OUMKALTHOUM.extra.UNACCEPTABLE_MIME_TYPES", invalidMIMETypes);
                startService(intent);
                return start;
            }
        }
        start=false;
        return start;
    }

    /**
     * Generic failure report with an empty FILE extra, for cases with no file name or message to
     * send.
     */
    final void broadcastError()
    {
        Intent response = new Intent();
        response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCache.broadcast.ERROR");
        response.addCategory("android.intent.category.DEFAULT");
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FILE", "");
        sendBroadcast(response);
    }

    /**
     * Sends the enum constant's name, so a receiver can rebuild the value with CacheState.valueOf.
     */
    final void broadcastStatusChange(String uri, CacheState status)
    {
        Intent response = new Intent();
        response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCache.broadcast.STATUS_CHANGE");
        response.addCategory("android.intent.category.DEFAULT");
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.STATUS", status.name());
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FILE", uri);
        sendBroadcast(response);
    }

    final void broadcastDownloading(String from_uri, String to_path)
    {
        Intent response = new Intent();
        response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCache.broadcast.DOWNLOADING");
        response.addCategory("android.intent.category.DEFAULT");
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", from_uri);
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TO_PATH", to_path);
        sendBroadcast(response);
    }

    @Override
    public final boolean hasItem(String uri)
    {
        if(cache != null)
            return cache.hasItem(uri);
        else
            return false;
    }

    /**
     * Sent with the same FROM_URI and TO_PATH extras as the download broadcasts, so one receiver
     * can read all of them the same way.
     */
    final void broadcastDeleted(String from_uri, String to_path)
    {
        Intent response = new Intent();
        response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCache.broadcast.DELETED");
        response.addCategory("android.intent.category.DEFAULT");
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", from_uri);
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TO_PATH", to_path);
        sendBroadcast(response);
    }

    @Override
    public final boolean isCached(String uri)
    {
        if(cache != null)
            return cache.isCached(uri);
        else
            return false;
    }

    @Override
    public final CacheState getStatus(String uri)
    {
        if(cache != null)
            return cache.getStatus(uri);
        else
            return CacheState.NONE;
    }

    @Override
    public final String getPath(String uri)
    {
        if(cache != null)
            return cache.getPath(uri);
        else
            return "";
    }

    final void broadcastSaved(String filename)
    {
        Intent response = new Intent();
        response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCache.broadcast.SAVED");
        response.addCategory("android.intent.category.DEFAULT");
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME", filename);
        sendBroadcast(response);
    }

    @Override
    public final String getFileName(String uri)
    {
        if(cache != null)
            return cache.getFileName(uri);
        else
            return "";
    }

    final void broadcastLoaded(String filename)
    {
        Intent response = new Intent();
        response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCache.broadcast.LOADED");
        response.addCategory("android.intent.category.DEFAULT");
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME", filename);
        sendBroadcast(response);
    }

    @Override
    public final String generatePath(String uri)
    {
        if(cache != null)
            return cache.generatePath(uri);
        else
            return "";
    }

    /**
     * Used by both receivers, so listeners see the same CANCELLED action whether a save or a load
     * was stopped.
     */
    final void broadcastCancelled(String filename)
    {
        Intent response = new Intent();
        response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCache.broadcast.CANCELLED");
        response.addCategory("android.intent.category.DEFAULT");
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME", filename);
        sendBroadcast(response);
    }

    /**
     * Asks AudioCacheLoader to read the named file. The map arrives later in
     * AudioCacheLoaderReceiver, which swaps it in only if the name still equals loadingFile. When
     * the pending file is loaded here, pendingFile is cleared so it is not started twice.
     */
    final void loadCache(String filename)
    {
        if(filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFile))
        {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME", filename);
            loading = true;
            loadingFile = filename;
            startService(intent);
            if(filename.equals(pendingFile))
                pendingFile = "";
        }
    }

    final void broadcastErrorFile(String filename)
    {
        Intent response = new Intent();
        response.setAction("com.CYNEREN.OUMKALTHOUM.AudioCache.broadcast.ERROR");
        response.addCategory("android.intent.category.DEFAULT");
        response.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FILE", filename);
        sendBroadcast(response);
    }

    // Saves the currently loaded cache first, then loads the requested one
    public final void switchCache(String filename)
    {
        // Example: with loadedFile "a.dat" and a request for "b.dat", pendingFile becomes "b.dat"
        // and "a.dat" is saved, and the saver's reply then loads "b.dat". With nothing loaded yet,
        // the load starts at once. A request for the file already loaded drops any pending switch.
        if(filename != null && filename.length() > 0)
        {
            if(loadedFile == null || loadedFile.length() == 0)
                loadCache(filename);
            else
                if(!filename.equals(loadedFile))
                {
                    pendingFile = filename;
                    saveCache(loadedFile);
                } else
                {
                    pendingFile = "";
                }
        }
    }

    /**
     * Only an item in DOWNLOADING state gets a CANCEL request to FileDownloader. A QUEUED item
     * returns early, and items in other states are left as they are.
     */
    public final void cancelDownload(String uri)
    {
        if(cache != null && uri != null && uri.length() > 0)
        {
            CacheState status = cache.getStatus(uri);
            if(status == CacheState.QUEUED)
                return;
            if(status == CacheState.DOWNLOADING)
            {
                // The intent names the CANCEL action and the FileDownloader class together, and
                // the uri tells the downloader which transfer to stop.
                Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", uri);
                startService(intent);
            }
        }
    }

    /**
     * Returns false only when a precondition fails: no cache, an empty uri, unavailable storage,
     * or an item not marked cached. True means the request was accepted, not that the file is
     * gone. The deletion itself runs asynchronously through FileDeleteTask with a
     * CacheDeleteCallback that holds the uri and path.
     */
    public final boolean deleteItem(String uri)
    {
        boolean success = true;
        if(cache == null || uri == null || uri.length() <= 0 || !PlaybackSettings.isStorageAvailable() || !cache.isCached(uri)) {
            success = false;
        } else {
            String to_path = cache.getPath(uri);
            if(to_path != null && to_path.length() > 0) {
                if(new File(to_path).exists()) {
                    String pathArr[] = {
                        to_path
                    };
                    (new FileDeleteTask(new CacheDeleteCallback(this, uri, to_path))).execute(pathArr);
                } else {
                    // The file is already missing, so the entry is marked uncached with status
                    // READY and no delete task is started.
                    cache.setCached(uri, false);
                    cache.setStatus(uri, CacheState.READY);
                }
            }
        }
        return success;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new ServiceBinder that wraps this service instance.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate()
    {
        // A null cache, or the shared AudioCacheMap.EMPTY instance, is replaced by a new map, so
        // the service writes only to a map of its own.
        if(cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        // The change listener links cache edits back to this service. A loaded map replaces this
        // one later, so AudioCacheLoaderReceiver attaches a fresh listener to it.
        cache.setListener(new CacheChangeListener(this));
        // Each receiver is created and registered only if it is absent. The saving or loading
        // state is reset alongside it, so no stale in-flight name blocks the first save or load.
        if(downloaderReceiver == null)
        {
            IntentFilter broadcastFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.DOWNLOADED");
            broadcastFilter.addAction("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.DOWNLOADING");
            broadcastFilter.addAction("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.CANCELLED");
            broadcastFilter.addAction("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.ERROR");
            broadcastFilter.addCategory("android.intent.category.DEFAULT");
            downloaderReceiver = new FileDownloaderReceiver(this);
            if(downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, broadcastFilter);
        }
        if(saverReceiver == null)
        {
            IntentFilter broadcastFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.AudioCacheSaver.broadcast.SAVED");
            broadcastFilter.addAction("com.CYNEREN.OUMKALTHOUM.AudioCacheSaver.broadcast.CANCELLED");
            broadcastFilter.addAction("com.CYNEREN.OUMKALTHOUM.AudioCacheSaver.broadcast.ERROR");
            broadcastFilter.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheSaverReceiver(this);
            if(saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, broadcastFilter);
                saving = false;
                savingFile = "";
            }
        }
        if(loaderReceiver == null)
        {
            IntentFilter broadcastFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.AudioCacheLoader.broadcast.LOADED");
            broadcastFilter.addAction("com.CYNEREN.OUMKALTHOUM.AudioCacheLoader.broadcast.CANCELLED");
            broadcastFilter.addAction("com.CYNEREN.OUMKALTHOUM.AudioCacheLoader.broadcast.ERROR");
            broadcastFilter.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if(loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, broadcastFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Receivers are unregistered before the final save, so that save's reply is not handled
        // here. savingFile is reset to empty first, so saveCache does not skip loadedFile as a
        // duplicate.
        if(downloaderReceiver != null)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if(loaderReceiver != null)
        {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // This must run before cache is nulled below, because saveCache does nothing without a
        // cache. If nothing was ever loaded, loadedFile is empty and no save starts.
        saveCache(loadedFile);
        if(cache != null)
            cache.setListener(null);
        cache = null;
    }

    // Always returns START_NOT_STICKY
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START and SET_ITEM do no work beyond keeping the service started, and an unknown action
        // is ignored the same way.
        String action = intent.getAction();
        if(action.equals("com.CYNEREN.OUMKALTHOUM.AudioCache.action.START"))
            return 2;
        if(action.equals("com.CYNEREN.OUMKALTHOUM.AudioCache.action.SAVE_CACHE"))
        {
            String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
            // A missing or empty filename falls back to com.CYNEREN.OUMKALTHOUM_cache.dat. LOAD_CACHE
            // below does the same.
            if(filename == null || filename.length() == 0)
                filename = "com.CYNEREN.OUMKALTHOUM_cache.dat";
            saveCache(filename);
            return 2;
        }
        if(action.equals("com.CYNEREN.OUMKALTHOUM.AudioCache.action.LOAD_CACHE"))
        {
            String filename = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
            if(filename == null || filename.length() == 0)
                filename = "com.CYNEREN.OUMKALTHOUM_cache.dat";
            loadCache(filename);
            return 2;
        }
        if(action.equals("com.CYNEREN.OUMKALTHOUM.AudioCache.action.SET_ITEM"))
            return 2;
        if(action.equals("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD"))
        {
            String from_uri = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI");
            // The OVERWRITE extra becomes startDownload's reload flag, which skips the
            // already-cached check.
            boolean reload = intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.extra.OVERWRITE", false);
            boolean playWhenFinished = intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
            startDownload(from_uri, reload, playWhenFinished);
            return 2;
        }
        if(action.equals("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE"))
        {
            String from_uri = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI");
            // Whether the delete was accepted is not reported back to the sender of this intent.
            deleteItem(from_uri);
            return 2;
        } else
        {
            return 2;
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes the system call onRebind, rather than onBind, when a client binds
        // again after all clients have unbound.
        return true;
    }

    /**
     * Turns FileDownloader reports into cache status changes and AudioCache broadcasts, using the
     * service's current map.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String from_uri = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI");
                // Reports for uris the current map does not hold are ignored, such as a download
                // started before another cache map was loaded.
                if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri))
                {
                    String to_path = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.TO_PATH");
                    service.cache.setStatus(from_uri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(from_uri, to_path);
                }
            }
            // This test is not chained by else to the DOWNLOADING test above, so a DOWNLOADING
            // intent also runs through the checks below; none of them match it.
            if("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                String from_uri = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI");
                if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri))
                {
                    String to_path = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.TO_PATH");
                    // The item is marked cached before its status changes, so it already reads as
                    // cached by the time its status says DOWNLOADED.
                    service.cache.setCached(from_uri, true);
                    service.cache.setStatus(from_uri, CacheState.DOWNLOADED);
                    boolean playWhenFinished = intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(from_uri, to_path, playWhenFinished);
                }
            } else
            {
            if("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String from_uri = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI");
                // A cancelled download only changes the item's status; no AudioCache broadcast is
                // sent from this branch.
                if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri))
                    service.cache.setStatus(from_uri, CacheState.CANCELLED);
            } else
            if("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.ERROR".equals(action))
            {
                String from_uri = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI");
                if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri))
                {
                    service.cache.setStatus(from_uri, CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                    // A non-empty message goes through broadcastErrorFile and so travels in the
                    // FILE extra of the ERROR broadcast. Otherwise broadcastError sends an empty
                    // FILE extra.
                    if(errorMessage != null && errorMessage.length() > 0)
                        service.broadcastErrorFile(errorMessage);
                    else
                        service.broadcastError();
                }
            }
            }
            return;
        }

        public FileDownloaderReceiver(AudioCacheService service)
        {
            this.service = service;
        }
    }

    /**
     * Accepts a saver reply only for the name held in savingFile. SAVED, CANCELLED and ERROR each
     * clear the saving state and then start any pending load, so a cache switch goes ahead even
     * when saving the old cache failed.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.savingFile))
                {
                    service.broadcastSaved(file);
                    service.saving = false;
                    service.savingFile = "";
                    if(service.pendingFile != null && service.pendingFile.length() > 0)
                    {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            } else
            {
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.savingFile))
                {
                    service.broadcastCancelled(file);
                    service.saving = false;
                    service.savingFile = "";
                    if(service.pendingFile != null && service.pendingFile.length() > 0)
                    {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            } else
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.savingFile))
                {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";
                    if(service.pendingFile != null && service.pendingFile.length() > 0)
                    {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
            }
        }

        public AudioCacheSaverReceiver(AudioCacheService service)
        {
            this.service = service;
        }
    }

    /**
     * Accepts a loader reply only when its name equals loadingFile, so a late reply from an
     * earlier load is dropped. On LOADED, the parcelled map replaces the service's cache. On
     * CANCELLED or ERROR, the previous map and loadedFile stay as they were.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.loadingFile))
                {
                    service.loadedFile = file;
                    // The whole map is replaced by the parcelled copy, which does not carry the
                    // old map's listener, so a new listener is attached below before LOADED is
                    // announced.
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.CYNEREN.OUMKALTHOUM.extra.AUDIO_CACHE");
                    if(file.equals(service.pendingFile))
                        service.pendingFile = "";
                    service.cache.setListener(new CacheChangeListener(service));
                    service.broadcastLoaded(file);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else
            {
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.loadingFile))
                {
                    service.broadcastCancelled(file);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.loadingFile))
                {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
            }
        }

        public AudioCacheLoaderReceiver(AudioCacheService service)
        {
            this.service = service;
        }
    }
}
