/*
 * Calls the playlist manager service's jobs directly and checks what each one leaves behind: the
 * broadcast actions with their STATUS extras, the stored status, the static current playlist and
 * the saved file. Before each test, an HTTP server on a free local port serves the track lists and
 * PlaylistExpander's property is pointed at it, and the current playlist is set to one built from
 * an id alone. tearDown stops the server and clears the property. Each job runs on the test
 * thread, so its results are ready as soon as the call returns.
 */
package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playlist manager's LOAD, EXPAND, SAVE and CANCEL jobs, run as the host runs them: onStartCommand
 * on the main thread, onHandleIntent on the worker; the results are read from the broadcasts and the
 * stored status. The expandable list (Audio121109) is served from src/main/server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Actions are PREFIX followed by action.NAME or broadcast.NAME; broadcasts() strips the
     * broadcast part so assertions compare bare names.
     */
    private static final String PREFIX = "com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.";
    /**
     * Extras use a different namespace from actions: it has no screen name in it.
     */
    private static final String EXTRA = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.";
    /**
     * The app-private file that SAVE writes and LOAD reads; writeFile and the save test also open
     * it directly.
     */
    private static final String FILENAME = "Audio121107_playlist.json";

    private Application app;
    private Audio121107_PlaylistManager manager;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = Robolectric.buildService(Audio121107_PlaylistManager.class).create().get();
        // Port 0 lets the system pick a free port, which getAddress reports when the property is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Maps the request path onto the served directory; a path that is not a file gets a
            // 404.
            File file = new File("src/main/server" + exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // In this server API, a length of -1 means no body and 0 would mean chunked, so an
            // empty or missing file is sent with -1.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(PlaylistExpander.TRACK_SERVER_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // EXPAND works on this current playlist, which has an id and no tracks.
        Audio121107_PlaylistManager.setCurrentPlaylist(
                new PlaylistExpander(app).setId("Audio121109/playlist_578173_608504_121109").build());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the property stops later tests from building URLs to the stopped server.
        System.clearProperty(PlaylistExpander.TRACK_SERVER_PROPERTY);
    }

    private Intent intent(String action) {
        // Every job intent names the same file, so SAVE, LOAD and EXPAND in one test share it.
        return new Intent(app, Audio121107_PlaylistManager.class).setAction(PREFIX + "action." + action)
                .putExtra(EXTRA + "FILENAME", FILENAME);
    }

    private Intent expandIntent() {
        // EXPAND also takes the resource ids of the screen's four track arrays and asks for a save
        // afterwards, which is why PLAYLIST_SAVED follows PLAYLIST_EXPANDED.
        return intent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Audio121109_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio121109_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio121109_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio121109_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /** The actions broadcast since the last call, without the prefix, each with its STATUS extra. */
    private String broadcasts() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        StringBuilder text = new StringBuilder();
        for (Intent b : sent) {
            // For example, broadcast.ERROR with STATUS ERROR_SAVING becomes "ERROR:ERROR_SAVING",
            // and tokens are space-separated in send order.
            text.append(b.getAction().replace(PREFIX + "broadcast.", ""));
            if (b.hasExtra(EXTRA + "STATUS")) {
                text.append(':').append(b.getStringExtra(EXTRA + "STATUS"));
            }
            text.append(' ');
        }
        // Clearing the record the shadow keeps means the next call sees only newer broadcasts;
        // without it, earlier ones would be repeated.
        sent.clear();
        return text.toString().trim();
    }

    private PlaylistStatus status() {
        // This is the status the manager persisted, which can differ from what the last broadcast
        // carried.
        return Audio121107_PlaylistManager.readStatus(app);
    }

    private void writeFile(String text) throws Exception {
        // Mode 0 is MODE_PRIVATE, so each write replaces the file's earlier content.
        try (FileOutputStream out = app.openFileOutput(FILENAME, 0)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void expandSavesAndLoadsTheExpandedList() {
        manager.onHandleIntent(expandIntent());
        assertEquals("PLAYLIST_EXPANDED PLAYLIST_SAVED", broadcasts());
        assertEquals(PlaylistStatus.SAVED, status());
        Playlist expanded = Audio121107_PlaylistManager.getCurrentPlaylist();
        // The fetched list gives four tracks, and the fourth is REMOTE rather than an asset.
        assertEquals(4, expanded.size());
        assertEquals("track1.ogg", expanded.getItemUri(0));
        assertEquals("Tone B again", expanded.getItem(3).getTitle());
        assertEquals(StreamType.REMOTE, expanded.getItem(3).getStreamType());

        // With no current playlist, the following LOAD is the only source of the list checked
        // below.
        Audio121107_PlaylistManager.setCurrentPlaylist(null);
        manager.onHandleIntent(intent("LOAD"));
        assertEquals("PLAYLIST_LOADED", broadcasts());
        // A file that was just saved loads as FRESH.
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist loaded = Audio121107_PlaylistManager.getCurrentPlaylist();
        assertEquals(expanded.getId(), loaded.getId());
        assertEquals(expanded.getItemUri(3), loaded.getItemUri(3));
        assertEquals(StreamType.ASSET, loaded.getItem(0).getStreamType());
    }

    @Test
    public void expandFailsWhenTheListCannotBeFetched() {
        server.stop(0);
        manager.onHandleIntent(expandIntent());
        assertEquals("ERROR:ERROR_EXPANDING", broadcasts());
        assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
    }

    @Test
    public void loadReportsStaleMissingAndBrokenFiles() throws Exception {
        // Nothing has been written to the file yet, so LOAD reports NOT_FOUND.
        manager.onHandleIntent(intent("LOAD"));
        assertEquals("PLAYLIST_NOT_LOADED:NOT_FOUND", broadcasts());

        // A timestamp 1000 ms after the epoch makes an otherwise well-formed file old, and LOAD
        // reports it as STALE.
        writeFile("{\"id\":\"x\",\"timestamp\":1000,\"tracks\":[]}");
        manager.onHandleIntent(intent("LOAD"));
        assertEquals("PLAYLIST_NOT_LOADED:STALE", broadcasts());
        assertEquals(PlaylistStatus.STALE, status());

        // Content that is not JSON gives ERROR_LOADING, which is kept apart from the missing-file
        // case.
        writeFile("not json");
        manager.onHandleIntent(intent("LOAD"));
        assertEquals("PLAYLIST_NOT_LOADED:ERROR_LOADING", broadcasts());
    }

    @Test
    public void saveWithoutAPlaylistIsAnError() {
        Audio121107_PlaylistManager.setCurrentPlaylist(null);
        manager.onHandleIntent(intent("SAVE"));
        assertEquals("ERROR:ERROR_SAVING", broadcasts());
        // A failed SAVE must leave no file behind, not even an empty one.
        assertFalse(app.getFileStreamPath(FILENAME).exists());
    }

    @Test
    public void cancelStopsLaterRequests() {
        // CANCEL arrives through onStartCommand, not onHandleIntent; both later jobs report
        // cancellation, so one cancel holds for more than one request.
        manager.onStartCommand(intent("CANCEL"), 0, 1);
        manager.onHandleIntent(intent("LOAD"));
        assertEquals("ERROR:CANCELLED_LOADING", broadcasts());
        manager.onHandleIntent(expandIntent());
        assertEquals("ERROR:CANCELLED_EXPANDING", broadcasts());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    }
}
