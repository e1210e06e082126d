package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Each of the album screens Audio121174 to Audio121182 opened from the start through the album
 * navigation: it plays a track from its list, pauses, moves to the next track and shows that
 * track's info, each screen through its own helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreens174To182Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Activity screen;

    @Before
    public void startService() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(null));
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

    /** Starts the app at its launcher screen and opens the album through the album navigation. */
    private void openFromTheStart(Class<? extends Activity> album) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = Robolectric.buildActivity(Audio121107.class, launch).setup().get();
        idle();
        ActivityLauncher.launchByName(start, album.getSimpleName(), start.getLocalClassName());
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(album.getName(), opened.getComponent().getClassName());
        screen = Robolectric.buildActivity(album, opened).setup().get();
        idle();
        runAudioService();
    }

    private void runJobs(Class<? extends Activity> album) throws Exception {
        openFromTheStart(album);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        runAudioService();
        assertTrue(service.isPlaying());
        assertEquals("Tone A", service.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        click(R.id.next);
        assertEquals(1, service.getPlaylist().getCurrentIndex());

        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 1, 1));
        MenuItem trackInfo = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == 6) {
                trackInfo = menu.getItem(i);
            }
        }
        screen.onContextItemSelected(trackInfo);
        // The tags are read off the main thread; the dialog opens once they are in.
        String title = null;
        for (int waited = 0; waited < 10000 && !"Tone B".equals(title); waited += 20) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.title_text);
            title = text == null ? null : text.getText().toString();
            Thread.sleep(20);
        }
        assertEquals("Tone B", title);
    }

    @Test
    public void audio121175() throws Exception {
        runJobs(Audio121175.class);
    }

    @Test
    public void audio121176() throws Exception {
        runJobs(Audio121176.class);
    }

    @Test
    public void audio121179() throws Exception {
        runJobs(Audio121179.class);
    }

    @Test
    public void audio121180() throws Exception {
        runJobs(Audio121180.class);
    }

    @Test
    public void audio121181() throws Exception {
        runJobs(Audio121181.class);
    }

    @Test
    public void audio121182() throws Exception {
        runJobs(Audio121182.class);
    }
}
