/*
 * Exercises the launcher screen end to end under Robolectric. startApp creates one AudioService
 * and registers its binder for the service's component, so the screen's bind and the test's
 * assertions see the same instance. Robolectric only records started services, so after each
 * action the helpers idle the main looper and then pass queued AudioService intents to
 * onStartCommand by hand. The class-wide HTTP server publishes its base URL through the
 * PlaylistExpander system property before any screen is built, and clears it after the last test.
 */
package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Every job of the launcher screen, used as a user would: the screen is started as the app starts
 * it, the AudioService runs the intents it sends (ShadowMediaPlayer plays 10 s tracks), and the
 * track server is a local HTTP server on 127.0.0.1 serving src/main/server and a stream status page.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio121107Test {
    private static HttpServer server;
    private static String trackServer;

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private ActivityController<Audio121107> controller;
    private Audio121107 screen;

    @BeforeClass
    public static void startTrackServer() throws Exception {
        // Port 0 makes the system choose a free port, which is read back after start. A backlog of
        // 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Requests for /7.html get a fixed stream status page whose last comma-separated field
            // is the title the stream test looks for. Every other path is served from disk.
            byte[] body = path.equals("/7.html")
                    ? "<html><body>5,1,12,100,4,128,Enta Omri</body></html>".getBytes(StandardCharsets.UTF_8)
                    : null;
            // Paths resolve under src/main/server relative to the working directory, so tests must
            // run from the module root. A missing or non-regular file leaves body null.
            Path file = Paths.get("src/main/server", path);
            if (body == null && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
            // A length of -1 tells HttpServer that no body follows, so a missing file gets an
            // empty 404 reply.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange completes the response and releases the connection for the next
            // request.
            exchange.close();
        });
        server.start();
        trackServer = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Set before any test builds a screen, so code that reads this property finds the local
        // server's address.
        System.setProperty(PlaylistExpander.TRACK_SERVER_PROPERTY, trackServer);
    }

    @AfterClass
    public static void stopTrackServer() {
        // Cleared before stopping, so no later test class in the same JVM reads the address of a
        // stopped server.
        System.clearProperty(PlaylistExpander.TRACK_SERVER_PROPERTY);
        server.stop(0);
    }

    @Before
    public void startApp() {
        // Every data source reports a 10000 ms duration with no prepare delay. The seek bar test
        // relies on this for its max of 10000 and the total "0:10".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The service is built before the screen and its binder is registered for AudioService's
        // component, so the screen's bindService receives this instance rather than a fresh one.
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(null));
        // Starting from the manifest's launch intent, checked to name Audio121107, means the
        // screen gets the same intent a launcher would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Audio121107.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(Audio121107.class, launch).setup();
        screen = controller.get();
        // Runs posted main-looper work, such as the service connection callback, before each test
        // begins.
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Hands the intents the screen started on the AudioService to it, as the system would. */
    private void runAudioService() {
        // Peeking before taking leaves the first intent for another class queued for started() to
        // find. The loop ends there or when the queue is empty, and intents that onStartCommand
        // itself starts are picked up by the same loop.
        for (Intent intent; (intent = shadowOf(app).peekNextStartedService()) != null; ) {
            if (!AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                return;
            }
            shadowOf(app).getNextStartedService();
            // Each intent goes in with flags 0 and start id 1. Idling after each one lets posted
            // callbacks update the screen before the next is handled.
            service.onStartCommand(intent, 0, 1);
            idle();
        }
    }

    /** The next intent the screen started on the given service (bind intents are skipped). */
    private Intent started(Class<?> serviceClass) {
        // Intents for other classes are taken off the queue and dropped while searching; the
        // method returns null once the queue runs out.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (serviceClass.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private void click(int id) {
        // Order matters: the click queues work, idle runs it, and only then are the service
        // intents it produced handed over.
        screen.findViewById(id).performClick();
        idle();
        runAudioService();
    }

    private void menu(int id) {
        assertTrue(shadowOf(screen).clickMenuItem(id));
        idle();
        runAudioService();
    }

    private void playFromList(int position) {
        ListView list = screen.getListView();
        // populateItems lays out the rows so that getChildAt returns a view. The position doubles
        // as the row id.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        runAudioService();
    }

    /** Long-presses a row and picks the context menu entry of the given group. */
    private void contextMenu(int position, int group) {
        // Builds the menu as a long press would, with no target view. Entries are matched by group
        // id, which is how the tests tell track info (6), the ringtone types and share apart.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.getListView(),
                new AdapterView.AdapterContextMenuInfo(null, position, position));
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) {
                screen.onContextItemSelected(item);
                idle();
                return;
            }
        }
        // Reached only when no entry has the group, so a row lacking that action fails the test
        // here.
        throw new AssertionError("no context menu entry of group " + group);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for the track info lookup and returns the track info dialog it opens. */
    private Dialog trackInfoDialog() throws Exception {
        // The lookup runs off the main thread, so blocking on it for up to 10 s lets it post its
        // result, which idle then runs to open the dialog. A null task means no lookup was
        // started, and only idle is needed.
        if (screen.infoLoadTask != null) {
            screen.infoLoadTask.get(10, TimeUnit.SECONDS);
        }
        idle();
        // Checked before the dialog is returned, so a lookup that never opened the info dialog
        // fails here instead of at a view lookup on some other dialog.
        assertTrue(screen.showingTrackInfo);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheAlbumsTracksAndControls() {
        // Four rows with the live stream last. Nothing plays yet, so only play is visible, and
        // navigation index 0 marks this screen's own album.
        assertEquals(4, screen.getListAdapter().getCount());
        assertEquals("Tone A", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        assertEquals("Live stream", ((AudioItem) screen.getListAdapter().getItem(3)).getTitle());
        assertTrue(shown(R.id.play));
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(0, screen.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(AudioManager.STREAM_MUSIC, screen.getVolumeControlStream());
    }

    @Test
    public void playsTheTrackChosenInTheList() {
        playFromList(1);
        assertTrue(service.isPlaying());
        assertEquals("Tone B", service.getCurrentItem().getTitle());
        assertEquals("Tone B", text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void pauseThenPlayResumes() {
        playFromList(0);
        click(R.id.pause);
        assertTrue(service.isPaused());
        assertTrue(shown(R.id.play));
        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals("Tone A", service.getCurrentItem().getTitle());
        assertTrue(shown(R.id.pause));
    }

    @Test
    public void stopFromTheMenuResetsTheControls() {
        playFromList(0);
        menu(R.id.stop);
        assertTrue(service.isStopped());
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(shown(R.id.play));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("the time blinks after stop", shown(R.id.time_current));
    }

    @Test
    public void nextAndPreviousChangeTheTrack() {
        click(R.id.next);
        assertEquals(0, screen.playlist.getCurrentIndex());
        // Before anything plays, next does not start playback. Once a track plays, next and prev
        // move the playing track and keep it playing.
        assertTrue("not playing: only the selection moves", service.isStopped());
        playFromList(0);
        click(R.id.next);
        assertEquals("Tone B", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Tone A", service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void seekBarSeeksAndShowsProgress() {
        playFromList(0);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The max equals the 10000 ms duration set in startApp. The extra 100 ms past two seconds
        // gives the progress update room to run after 2000 ms have elapsed.
        assertEquals(10000, seekBar.getMax());
        assertEquals("0:10", text(R.id.time_total));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(seekBar.getProgress() >= 2000);
        // Calling the listener with fromUser true acts as a drag to 5000 ms, and the service seeks
        // there. 5000 ms is 5 s and 0 minutes, which m:ss form shows as "0:05".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
        idle();
        assertEquals(5000, service.getPosition());
        assertEquals("0:05", text(R.id.time_current));
    }

    @Test
    public void shuffleBoxTogglesAndKeepsThePlayOrder() {
        click(R.id.indicator_shuffle_box);
        assertEquals(PlayOrder.SHUFFLE, screen.playlist.getPlayOrder());
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        // The order is stored by its enum name under PLAYLIST_MODE in the screen's preferences
        // file.
        assertEquals("SHUFFLE", app.getSharedPreferences(Audio121107.PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null));
        click(R.id.indicator_shuffle_box);
        assertEquals(PlayOrder.SEQUENTIAL, screen.playlist.getPlayOrder());
    }

    @Test
    public void repeatBoxCyclesOffOneAll() {
        playFromList(0);
        // Each click moves the mode one step, OFF to ONE_TRACK to ALL_TRACKS and back to OFF. The
        // new mode reaches both the service and the screen's playlist.
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.OFF, service.getRepeatMode());
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTags() throws Exception {
        // The shadow keys a descriptor source by the transform's string, here "asset@" plus the
        // start offset. Metadata registered for this asset therefore matches the descriptor the
        // screen opens for the same file.
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset@" + offset);
        AssetFileDescriptor file = app.getAssets().openFd("Audio121107/playlist_578173_608504_121107/track1.ogg");
        // Only the artist tag is registered, so the title still shows the list title and the album
        // row, having no tag, is hidden.
        ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Oum Kalthoum");
        contextMenu(0, 6);
        Dialog dialog = trackInfoDialog();
        assertEquals("Tone A", text(dialog, R.id.title_text));
        assertEquals("Oum Kalthoum", text(dialog, R.id.artist_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
        // Resets the descriptor transform so later tests use the default source keys.
        DataSource.reset();
    }

    @Test
    public void trackInfoOfARemoteTrackShowsItsTags() throws Exception {
        // A remote source is keyed by its full URL, trackServer plus the asset path, with empty
        // headers. This matches what the screen passes for row 2.
        ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(trackServer + "Audio121107/track3.ogg", new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_ALBUM, "Enta Omri");
        contextMenu(2, 6);
        Dialog dialog = trackInfoDialog();
        assertEquals("Tone C", text(dialog, R.id.title_text));
        assertEquals("Enta Omri", text(dialog, R.id.album_text));
    }

    @Test
    public void trackInfoOfAStreamShowsItsStatus() throws Exception {
        // Row 3 is the live stream, and the server answers its status page. The dialog title joins
        // the list title and the page's title field with one blank line, using the platform line
        // separator.
        contextMenu(3, 6);
        Dialog dialog = trackInfoDialog();
        String lines = System.getProperty("line.separator");
        assertEquals("Live stream" + lines + lines + "Enta Omri", text(dialog, R.id.title_text));
        assertTrue(text(dialog, R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
    }

    @Test
    public void ringtoneNotificationAndAlarmGoToTheRingtoneService() {
        // Group 3 on row 0 requests an alarm tone. The intent carries the type, the item with its
        // bare file name, and the playlist folder.
        contextMenu(0, 3);
        Intent intent = started(SetRingtoneService.class);
        assertEquals(RingtoneManager.TYPE_ALARM, intent.getIntExtra(SetRingtoneService.RINGTONE_TYPE, -1));
        assertEquals("track1.ogg", ((AudioItem) intent.getParcelableExtra(SetRingtoneService.AUDIO_ITEM)).getUri());
        assertEquals(screen.playlist.getFolder(), intent.getStringExtra(SetRingtoneService.AUDIO_FOLDER));
        // Group 2 on the live stream row starts no ringtone intent; instead it shows a toast
        // saying a stream cannot become the notification sound.
        contextMenu(3, 2);
        assertNull(started(SetRingtoneService.class));
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesOneTrack() {
        // Sharing a single row's track sends only the listening text with its title.
        contextMenu(1, 4);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Tone B"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesWhatIsPlaying() {
        // Sharing what plays appends the playing remote track's full URL after the listening text,
        // separated by one space.
        playFromList(2);
        menu(R.id.share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getString(R.string.listening_to, "Tone C") + " " + trackServer + "Audio121107/track3.ogg",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsThePlaylistThroughItsManager() {
        Playlist before = screen.playlist;
        screen.expandPlaylist();
        Intent expand = started(Audio121107_PlaylistManager.class);
        // handleIntent runs the IntentService's work on the test thread, so the expansion finishes
        // before idle delivers its result to the screen. The screen then holds a new Playlist with
        // the same four rows.
        Robolectric.buildIntentService(Audio121107_PlaylistManager.class, expand).create().handleIntent();
        idle();
        assertTrue(screen.playlist != before);
        assertEquals(4, screen.getListAdapter().getCount());
        assertEquals(PlaylistStatus.SAVED, Audio121107_PlaylistManager.readStatus(screen));
    }

    @Test
    public void goToCurrentTrackSaysThereIsNone() {
        menu(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensTheAboutDialog() {
        menu(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.about_dialog_title, screen.getString(R.string.app_name)),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void albumListOpensAnotherAlbumAndHomeReturns() {
        String[] albums = screen.getResources().getStringArray(R.array.album_screens);
        // Picking an album from the action bar's navigation list starts that screen with
        // FLAG_ACTIVITY_CLEAR_TOP. Home on the album screen then starts Audio121107 again.
        screen.getSupportActionBar().setSelectedNavigationItem(java.util.Arrays.asList(albums).indexOf("Audio121149"));
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Audio121149.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Audio121149 album = Robolectric.buildActivity(Audio121149.class, opened).setup().get();
        assertTrue(shadowOf(album).clickMenuItem(android.R.id.home));
        idle();
        assertEquals(Audio121107.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playbackGoesOnInTheBackgroundAndTheScreenResyncs() {
        playFromList(0);
        // Pausing and stopping the screen does not stop the service's playback. On return the
        // screen rebinds and redraws the pause button and title from the service.
        controller.pause().stop();
        idle();
        assertTrue(service.isPlaying());
        controller.restart().start().resume();
        idle();
        assertTrue(shown(R.id.pause));
        assertEquals("Tone A", text(R.id.track_title));
    }

    /** onStop unbinds a bind still pending as well as an established one, and onStart binds again. */
    @Test
    public void leftBeforeTheServiceConnectsItKeepsNoBinding() {
        int bound = shadowOf(app).getBoundServiceConnections().size();
        ActivityController<Audio121107> left =
                Robolectric.buildActivity(Audio121107.class, screen.getIntent()).create().start().stop();
        idle();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
        left.restart().start();
        idle();
        assertEquals("bound again on return", bound + 1, shadowOf(app).getBoundServiceConnections().size());
        left.stop().destroy();
    }

    @Test
    public void rotationKeepsTheModesAndTheNowPlayingLine() {
        click(R.id.indicator_shuffle_box);
        playFromList(1);
        // recreate destroys and rebuilds the activity, so the screen field must be read from the
        // controller again before checking that shuffle, the title and the pause button survived.
        controller.recreate();
        screen = controller.get();
        idle();
        assertEquals("Tone B", text(R.id.track_title));
        assertEquals(PlayOrder.SHUFFLE, screen.playlist.getPlayOrder());
        assertTrue(shown(R.id.pause));
    }

    @Test
    public void shuffleAfterRotationShufflesWhatTheServicePlays() {
        playFromList(1);
        controller.recreate();
        screen = controller.get();
        idle();
        String[] tracks = {"a", "b", "c", "d"};
        // A four-track list in list order, built only as the reference order for hasSameOrder.
        Playlist listOrder = new PlaylistExpander("id", "name").withTracks(tracks, tracks, tracks,
                new String[] {"ASSET", "ASSET", "ASSET", "ASSET"}).build();
        click(R.id.indicator_shuffle_box);
        // The screen's own list is shuffled first, and a service list already in that order is
        // left as it is; when the random order happens to be the list order, try again.
        for (int i = 0; i < 10 && service.getPlaylist().hasSameOrder(listOrder); i++) {
            // Turning shuffle off and on again draws a fresh random order; there are at most 10
            // retries.
            click(R.id.indicator_shuffle_box);
            click(R.id.indicator_shuffle_box);
        }
        assertEquals(PlayOrder.SHUFFLE, service.getPlaylist().getPlayOrder());
        // A shuffled order starts with the playing track, row 1, so it is never the list order.
        assertFalse(service.getPlaylist().hasSameOrder(listOrder));
    }
}
