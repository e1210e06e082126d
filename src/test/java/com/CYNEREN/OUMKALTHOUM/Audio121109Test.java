/*
 * Boots the album list the way a user would, follows it into Audio121109, and checks playback from
 * the list the screen's manager builds from a local track server. The server is static and shared
 * by the whole class. It is started on a free port before any test, and its base URL is published
 * through a system property that PlaylistExpander reads. Before each test, a real AudioService is
 * wired in as the target of every bind, the screen is opened from the intent the launcher started,
 * and runServices then runs each queued service intent on the test thread. That loop lets the
 * manager expand the list and the service play. playRow clicks a row and runs whatever services
 * the click starts, so a test can assert on the service straight afterwards.
 */
package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Audio121109's list ends in an expandable entry, so unlike the launcher screen Audio121107 it
 * gets its playlist from its manager: opened from the album list, the manager finds no saved
 * list, expands the entry from the track server (a local HTTP server on 127.0.0.1 serving
 * src/main/server), and the screen plays a track of the expanded list; a refresh expands it
 * again and keeps the playing row.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio121109Test {
    private static HttpServer server;

    @BeforeClass
    public static void startTrackServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back below to build the URL. A
        // backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is joined onto src/main/server relative to the working directory,
            // so a request for /list resolves to src/main/server/list.
            Path file = Paths.get("src/main/server", exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // Anything that is not a regular file gets a 404 with length -1, meaning no body.
            // Otherwise the exact byte count is declared before the body is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange in both branches; without it the client would wait for
            // more data.
            exchange.close();
        });
        server.start();
        // The property is set only after start(), because the port is known only once the server
        // is bound. The URL ends in a slash so that relative paths can be appended to it.
        System.setProperty(PlaylistExpander.TRACK_SERVER_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopTrackServer() {
        // Clearing the property keeps the now-stopped server's URL from lingering in the JVM for
        // later test classes.
        System.clearProperty(PlaylistExpander.TRACK_SERVER_PROPERTY);
        server.stop(0);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Audio121109 screen;

    @Before
    public void openFromTheAlbumList() {
        // Every data source reports a 10000 ms duration and a 0 ms preparation delay, so the
        // shadow player accepts any track URI.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        // Any bindService call for AudioService is answered with this service's binder, so the
        // screen and the test share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(null));
        Audio121107 launcher = Robolectric.buildActivity(Audio121107.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        String[] screens = app.getResources().getStringArray(R.array.album_screens);
        // Choosing the navigation item at the index of "Audio121109" in album_screens makes the
        // launcher start that screen. If the name were absent, indexOf would give -1.
        launcher.getSupportActionBar().setSelectedNavigationItem(Arrays.asList(screens).indexOf("Audio121109"));
        ShadowLooper.idleMainLooper();
        // The launcher's startActivity is only recorded by the shadow. The captured intent, with
        // its extras, is what the screen is built from.
        Intent opened = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(Audio121109.class, opened).setup().get();
        // Idling runs the screen's posted work, such as binding and its requests to the manager,
        // before the queued services are drained.
        ShadowLooper.idleMainLooper();
        // LOAD finds no saved list, so the screen asks for EXPAND.
        runServices();
    }

    /** Runs the intents the screen started on its manager and the AudioService, as the system would. */
    private void runServices() {
        // The queue is polled again after each intent, so intents started while handling one, such
        // as the manager's result leading to an AudioService command, are handled in the same
        // loop. Intents for any other component are taken off the queue and dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (Audio121109_PlaylistManager.class.getName().equals(intent.getComponent().getClassName())) {
                // The IntentService's work runs synchronously here instead of on its own worker
                // thread.
                Robolectric.buildIntentService(Audio121109_PlaylistManager.class, intent).create().handleIntent();
                ShadowLooper.idleMainLooper();
            } else if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
                ShadowLooper.idleMainLooper();
            }
        }
    }

    private void playRow(int row) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Populating the items creates the row views, so getChildAt(row) returns a view to click
        // rather than null.
        shadowOf(list).populateItems();
        // Position and id are both passed as the row number.
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
        runServices();
    }

    @Test
    public void opensWithTheListItsManagerExpandsAndPlaysFromIt() {
        assertEquals(4, screen.getListAdapter().getCount());
        assertEquals("Tone B again", ((AudioItem) screen.getListAdapter().getItem(3)).getTitle());
        playRow(3);
        assertTrue(service.isPlaying());
        assertEquals("Tone B again", service.getCurrentItem().getTitle());
    }

    @Test
    public void refreshKeepsThePlayingRowSoNextPlaysTheFollowingOne() {
        playRow(2);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        ShadowLooper.idleMainLooper();
        runServices();
        // After the refresh the service still points at row 2, so the next button advances to row
        // 3, the "Tone B again" entry checked in the other test.
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        screen.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();
        runServices();
        assertEquals("Tone B again", service.getCurrentItem().getTitle());
    }
}
