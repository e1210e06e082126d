package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Audio121124 to Audio121148: each screen wires its controls, list and track info through helpers
 * of its own. Each is opened from the launcher screen's album list while another album of as many
 * tracks plays in list order, shows and plays its own list rather than the playing one,
 * pauses, moves to the next track and shows that track's info. A stop leaves the time shown and
 * still, a screen left on a paused track shows play on return, and a screen left before its
 * service connection arrives keeps no binding.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreens124To148Test {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Audio121124"}, {"Audio121127"}, {"Audio121130"}, {"Audio121141"}, {"Audio121142"}, {"Audio121144"}, {"Audio121146"}, {"Audio121147"}, {"Audio121148"}});
    }

    private final String screenName;
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private ActivityController<? extends android.app.Activity> controller;
    private android.app.Activity screen;
    private Playlist playing;

    public AlbumScreens124To148Test(String screenName) {
        this.screenName = screenName;
    }

    @Before
    public void openFromTheAlbumList() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(null));
        Audio121107 launcher = Robolectric.buildActivity(Audio121107.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Another album of as many tracks plays in list order while this one is opened.
        screen = open(launcher, screenName.equals("Audio121124") ? "Audio121127" : "Audio121124");
        ListView otherList = (ListView) screen.findViewById(android.R.id.list);
        shadowOf(otherList).populateItems();
        otherList.performItemClick(otherList.getChildAt(0), 0, 0);
        idle();
        runAudioService();
        playing = service.getPlaylist();
        assertTrue(service.isPlaying());
        screen = open(launcher, screenName);
    }

    private android.app.Activity open(Audio121107 launcher, String album) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        String[] screens = app.getResources().getStringArray(R.array.album_screens);
        launcher.getSupportActionBar().setSelectedNavigationItem(Arrays.asList(screens).indexOf(album));
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(getClass().getPackage().getName() + "." + album, opened.getComponent().getClassName());
        controller = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), opened).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Hands the intents the screen started on the AudioService to it, as the system would. */
    private void runAudioService() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
                idle();
            }
        }
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
        runAudioService();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void menu(int id) {
        assertTrue(shadowOf(screen).clickMenuItem(id));
        idle();
        runAudioService();
    }

    private void playFirstRow() {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        runAudioService();
    }

    @Test
    public void playsPausesMovesOnAndShowsTrackInfo() throws Exception {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        for (int i = 0; i < playing.size(); i++) {
            assertNotSame(playing.getItem(i), list.getAdapter().getItem(i));
        }
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        runAudioService();
        assertTrue(service.isPlaying());
        assertEquals("Tone A", service.getCurrentItem().getTitle());
        assertTrue(service.getPlaylist().getId().contains(screenName.substring(5)));
        assertTrue(shown(R.id.pause));

        click(R.id.pause);
        assertTrue(service.isPaused());
        assertTrue(shown(R.id.play));

        click(R.id.next);
        assertEquals("Tone B", service.getCurrentItem().getTitle());

        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 1, 1));
        MenuItem info = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == 6) {
                info = menu.getItem(i);
            }
        }
        assertNotNull(info);
        screen.onContextItemSelected(info);
        Dialog dialog = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
                break;
            }
        }
        assertEquals("Tone B", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(service.getCurrentItem().getDescription(),
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertFalse(service.isStopped());
    }

    /** The ticker that blinks the time view stops with playback rather than starting again. */
    @Test
    public void stopLeavesTheTimeShown() {
        playFirstRow();
        menu(R.id.stop);
        assertTrue(service.isStopped());
        for (int second = 1; second <= 2; second++) {
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            assertTrue("time hidden " + second + " s after stop", shown(R.id.time_current));
        }
    }

    /** On return the controls follow the service's state, not whether it holds a track. */
    @Test
    public void returningToAPausedTrackShowsPlay() {
        playFirstRow();
        click(R.id.pause);
        controller.pause().stop();
        idle();
        controller.restart().start().resume();
        idle();
        assertTrue(service.isPaused());
        assertTrue(shown(R.id.play));
    }

    /** onStop unbinds a bind still pending as well as an established one, and onStart binds again. */
    @Test
    public void leftBeforeTheServiceConnectsItKeepsNoBinding() {
        int bound = shadowOf(app).getBoundServiceConnections().size();
        ActivityController<? extends android.app.Activity> left =
                Robolectric.buildActivity(screen.getClass(), screen.getIntent()).create().start().stop();
        idle();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
        left.restart().start();
        idle();
        assertEquals("bound again on return", bound + 1, shadowOf(app).getBoundServiceConnections().size());
        left.stop().destroy();
    }
}
