/*
 * Exercises AudioCacheService against a local HTTP server with three routes: a full 20000-byte
 * track, a 100-byte page labelled text/html, and a slow track that stalls after 1000 bytes until
 * the test releases it. A download is split in two. The service's onStartCommand only queues a
 * FileDownloader intent, which the test takes from the shadow application and runs itself, on the
 * test thread or on a worker thread for the cancel case. The test then idles the main looper so
 * the downloader's results reach the service and its broadcasts are recorded. The last test drives
 * switchCache, whose save and load requests are queued as AudioCacheSaver and AudioCacheLoader
 * intents and run one at a time by runNext.
 */
package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Downloads from an HTTP server on 127.0.0.1 through AudioCacheService and FileDownloader. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * This prefix precedes every action and extra name the service and downloader use.
     */
    private static final String PREFIX = "com.CYNEREN.OUMKALTHOUM.";
    /**
     * The array is shared across tests and refilled identically in each setUp. The byte cast wraps
     * i modulo 256, so the content follows a pattern that makes a truncated or misordered file
     * fail the equality check.
     */
    private static final byte[] TRACK = new byte[20000];

    /**
     * firstPartSent opens once the slow route has flushed its first 1000 bytes. sendRest holds
     * back the remaining 19000 until the test or tearDown counts it down.
     */
    private final CountDownLatch firstPartSent = new CountDownLatch(1);
    private final CountDownLatch sendRest = new CountDownLatch(1);
    private HttpServer server;
    private ShadowApplication app;
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < TRACK.length; i++)
            TRACK[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", exchange -> send(exchange, "audio/mpeg", TRACK.length));
        server.createContext("/page.html", exchange -> send(exchange, "text/html", 100));
        // Sends a first part, then holds the rest until the test lets it go.
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The full length is declared up front, so the client treats the first 1000 bytes as a
            // partial body and blocks reading for the rest.
            exchange.sendResponseHeaders(200, TRACK.length);
            OutputStream body = exchange.getResponseBody();
            body.write(TRACK, 0, 1000);
            body.flush();
            firstPartSent.countDown();
            try {
                // The wait is capped at 10 s. If it times out, the rest of the body is still
                // written.
                sendRest.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt is rethrown as IOException, the only checked exception the handler
                // may throw.
                throw new IOException(e);
            }
            body.write(TRACK, 1000, TRACK.length - 1000);
            exchange.close();
        });
        server.start();
        // External storage is reported as mounted before the service is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = shadowOf((Application) RuntimeEnvironment.getApplication());
        service = Robolectric.setupService(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        // The slow handler is released first so its thread is not left blocked for up to 10 s when
        // a test ended without releasing it.
        sendRest.countDown();
        server.stop(0);
    }

    private static void send(HttpExchange exchange, String type, int length) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, length);
        // The first length bytes of TRACK are sent, so /page.html carries 100 bytes of the track
        // pattern under a text/html type.
        exchange.getResponseBody().write(TRACK, 0, length);
        exchange.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first recorded broadcast with that action, or null. A missing broadcast
     * therefore shows up as a NullPointerException at the call site.
     */
    private Intent sentBroadcast(String action) {
        for (Intent intent : app.getBroadcastIntents())
            if (action.equals(intent.getAction()))
                return intent;
        return null;
    }

    /** Sends the screens' DOWNLOAD intent and returns the request the service gave FileDownloader. */
    private Intent requestDownload(String uri) {
        Intent download = new Intent(PREFIX + "AudioCache.action.DOWNLOAD");
        download.putExtra(PREFIX + "extra.FROM_URI", uri);
        service.onStartCommand(download, 0, 1);
        // getNextStartedService removes the intent from the queue, so a later call sees only newer
        // requests.
        Intent request = app.getNextStartedService();
        assertEquals(FileDownloader.class.getName(), request.getComponent().getClassName());
        return request;
    }

    private void downloadNow(String uri) {
        Intent request = requestDownload(uri);
        // The downloader runs on the test thread and has finished before idle() delivers its
        // results to the service.
        Robolectric.buildService(FileDownloader.class, request).create().get().onHandleIntent(request);
        idle();
    }

    @Test
    public void downloadedTrackIsCachedAndThenFoundInTheCache() throws IOException {
        String uri = url("/track.mp3");
        downloadNow(uri);
        assertTrue(service.isCached(uri));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
        assertTrue(service.getPath(uri).startsWith(service.getCacheDirPath()));
        assertArrayEquals(TRACK, Files.readAllBytes(new File(service.getPath(uri)).toPath()));
        assertEquals(service.getPath(uri), sentBroadcast(PREFIX + "AudioCache.broadcast.DOWNLOADED")
                .getStringExtra(PREFIX + "extra.TO_PATH"));

        // Asked again, the service answers from the cache and starts no download.
        assertTrue(service.startDownload(uri, false, true));
        // A null here means the cache hit started no downloader.
        assertNull(app.getNextStartedService());
        assertEquals(CacheState.READY, service.getStatus(uri));
        assertTrue(sentBroadcast(PREFIX + "AudioCache.broadcast.ALREADY_IN_CACHE")
                .getBooleanExtra(PREFIX + "extra.AUTOPLAY", false));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        String uri = url("/slow.mp3");
        Intent request = requestDownload(uri);
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
        // The handler blocks on sendRest, so it runs on its own thread, leaving the test thread
        // free to issue the cancel mid-transfer.
        Thread worker = new Thread(() -> downloader.onHandleIntent(request));
        worker.start();
        assertTrue(firstPartSent.await(10, TimeUnit.SECONDS));
        // Idling delivers the downloader's progress to the service, which is what moves the status
        // to DOWNLOADING.
        idle();
        assertEquals(CacheState.DOWNLOADING, service.getStatus(uri));

        service.cancelDownload(uri);
        Intent cancel = app.getNextStartedService();
        assertEquals(PREFIX + "FileDownloader.action.CANCEL", cancel.getAction());
        // The cancel reaches the same downloader instance while the worker is still inside
        // onHandleIntent. Only after that is the rest of the body released, so the worker resumes
        // reading with the cancel already recorded.
        downloader.onStartCommand(cancel, 0, 2);
        sendRest.countDown();
        worker.join(10000);
        idle();
        assertEquals(CacheState.CANCELLED, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getPath(uri)).exists());
    }

    @Test
    public void deleteRemovesTheFileAndItsRecord() {
        String uri = url("/track.mp3");
        downloadNow(uri);
        File file = new File(service.getPath(uri));
        // AsyncTasks now run inline, so the delete started by onStartCommand completes before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent delete = new Intent(PREFIX + "AudioCache.action.DELETE");
        delete.putExtra(PREFIX + "extra.FROM_URI", uri);
        service.onStartCommand(delete, 0, 2);
        idle();
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        assertEquals(file.getPath(), sentBroadcast(PREFIX + "AudioCache.broadcast.DELETED")
                .getStringExtra(PREFIX + "extra.TO_PATH"));
    }

    /** A page instead of audio, and a missing file: each ends in ERROR with nothing kept. */
    @Test
    public void failedDownloadsLeaveNothingCached() {
        // /page.html is served with the wrong content type. /missing.mp3 matches no context, so
        // the server answers 404.
        for (String path : new String[] {"/page.html", "/missing.mp3"}) {
            String uri = url(path);
            downloadNow(uri);
            assertEquals(CacheState.ERROR, service.getStatus(uri));
            assertFalse(service.isCached(uri));
            assertFalse(new File(service.getPath(uri)).exists());
        }
        // The first ERROR broadcast is the one from /page.html, and its FILE extra names the
        // content type that was refused.
        assertTrue(sentBroadcast(PREFIX + "AudioCache.broadcast.ERROR")
                .getStringExtra(PREFIX + "extra.FILE").contains("text/html"));
    }

    /** Runs the saver or loader request the service started last. */
    private void runNext() {
        Intent request = app.getNextStartedService();
        // Saver and loader requests are matched by component class, so runNext runs whichever one
        // is next in the queue.
        if (request.getComponent().getClassName().equals(AudioCacheSaver.class.getName()))
            Robolectric.buildService(AudioCacheSaver.class, request).create().get().onHandleIntent(request);
        else
            Robolectric.buildService(AudioCacheLoader.class, request).create().get().onHandleIntent(request);
        idle();
    }

    @Test
    public void switchCacheSavesTheLoadedFileBeforeLoadingAnother() {
        // The URI is never fetched; only the cache record for it is stored and read back.
        String uri = "audio/track.mp3";
        // With nothing loaded yet, this first switch queues a single request. Each later switch
        // queues two, which is why runNext is called twice after them.
        service.switchCache("Audio121107_cache.dat");
        runNext();
        service.setPath(uri, "/cache/track");
        service.setCached(uri, true);
        service.switchCache("Audio121109_cache.dat");
        runNext();
        runNext();
        // The file just loaded has no record of the URI set while the first file was loaded.
        assertFalse(service.isCached(uri));

        service.switchCache("Audio121107_cache.dat");
        runNext();
        runNext();
        // Switching back loads the first file again, and the record written into it before the
        // previous switch is there.
        assertTrue(service.isCached(uri));
        assertEquals("/cache/track", service.getPath(uri));
    }
}
