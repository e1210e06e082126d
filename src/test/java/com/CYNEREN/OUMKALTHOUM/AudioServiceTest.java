/*
 * Drives AudioService directly as a screen would, with no activity. The service is bound with the
 * START action and the instance is taken from its ServiceBinder. It is handed Audio121107's
 * four-track playlist, built from resources by PlaylistExpander, and sent control actions through
 * onStartCommand. A receiver registered on the application logs each playback broadcast as a short
 * string, and takeReceived hands the log to a test and empties it. Playback time is simulated by
 * advancing the main looper clock, with ShadowMediaPlayer giving every track a 10 s duration, so
 * idling for TRACK_MS finishes the current track.
 */
package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The service driven as a screen drives it: bound with the START action, handed the screen's
 * playlist, sent the control actions; ShadowMediaPlayer stands for the device, every track 10 s
 * long.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * This is the duration the shadow player reports for every source; idling this long runs a
     * track to its end.
     */
    private static final int TRACK_MS = 10000;

    private final Application app = RuntimeEnvironment.getApplication();
    /** Each broadcast as "action-suffix extra". */
    private final List<String> received = new ArrayList<String>();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        AudioService created = Robolectric.buildService(AudioService.class).create().get();
        Intent bind = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, app, AudioService.class);
        // The START intent is passed to onBind, and the service the binder hands back is the
        // instance the tests drive.
        service = (AudioService) ((ServiceBinder) created.onBind(bind)).getService();
        // Audio121107's list: two asset tones, a remote file and a live stream.
        playlist = new PlaylistExpander(app).setId("Audio121107/playlist_578173_608504_121107")
                .fromResources(app, R.array.Audio121107_track_files, R.array.Audio121107_track_titles,
                        R.array.Audio121107_track_descriptions, R.array.Audio121107_track_types)
                .build();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED",
                "TRACK_CHANGED", "ERROR"}) {
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra keys are checked in order and the last one present wins. With none
                // present the value stays null, giving entries such as "TRACK_CHANGED null". An
                // empty text gives "NOW_PLAYING_TEXT_CHANGED " with a trailing space.
                String extra = null;
                for (String key : new String[] {"STATE", "SEEK_POSITION", "NOW_PLAYING_TEXT", "ERROR_MESSAGE"}) {
                    Object value = intent.getExtras() == null ? null
                            : intent.getExtras().get("com.CYNEREN.OUMKALTHOUM.extra." + key);
                    extra = value != null ? String.valueOf(value) : extra;
                }
                String action = intent.getAction();
                // Only the part of the action after its last dot is kept, for example
                // STATE_CHANGED.
                received.add(action.substring(action.lastIndexOf('.') + 1) + " " + extra);
            }
        }, filter);
    }

    /** As a screen's playTrack: playlist, change notice, auto-play off, then the play intent. */
    private void playTrack(int index) {
        service.setPlaylist(playlist);
        service.refresh();
        service.setAutoPlay(false);
        // The play action string comes from the service itself, and the intent names the service
        // class explicitly.
        Intent intent = new Intent(service.getPlayAction(), null, app, service.getClass());
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
        start(intent);
    }

    private void start(Intent intent) {
        service.onStartCommand(intent, 0, 1);
        // Idling for 0 ms runs the tasks already due without moving the clock, so the broadcasts
        // from preparing and starting arrive before the test asserts.
        idle(0);
    }

    private void send(String action) {
        start(new Intent(action, null, app, service.getClass()));
    }

    private void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private List<String> takeReceived() {
        // The log is copied before clearing, so the list returned is unaffected by later
        // broadcasts.
        List<String> copy = new ArrayList<String>(received);
        received.clear();
        return copy;
    }

    @Test
    public void playPauseResumeSeekAndStopSendTheirBroadcasts() {
        playTrack(1);
        assertEquals(List.of("STATE_CHANGED Preparing", "TRACK_CHANGED null", "NOW_PLAYING_TEXT_CHANGED Tone B",
                "STATE_CHANGED Playing"), takeReceived());
        assertTrue(service.isPlaying());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        assertEquals(playlist.getItem(1), service.getCurrentItem());
        assertEquals("Tone B", service.getNowPlayingText());
        assertEquals(TRACK_MS, service.getDuration());
        assertFalse(service.isStreaming());

        // Advancing the clock 3000 ms leaves the track 3000 ms in, which the paused position then
        // reports.
        idle(3000);
        send(service.getPauseAction());
        assertTrue(service.isPaused());
        assertEquals(3000, service.getPosition());
        // The play button sends the playlist's current index: the paused track resumes.
        playTrack(playlist.getCurrentIndex());
        assertEquals(List.of("STATE_CHANGED Paused", "STATE_CHANGED Playing"), takeReceived());

        service.seekTo(7000);
        idle(0);
        assertEquals(7000, service.getPosition());
        assertEquals(List.of("POSITION_CHANGED 7000"), takeReceived());

        send(service.getStopAction());
        assertEquals(List.of("STATE_CHANGED Stopped", "NOW_PLAYING_TEXT_CHANGED "), takeReceived());
        assertFalse(service.hasTrack());
        // With no track loaded, position and duration both read -1.
        assertEquals(-1, service.getPosition());
        assertEquals(-1, service.getDuration());
        assertEquals(PlayerState.Stopped, playlist.getPlayerState());
    }

    @Test
    public void completionAdvancesByTheRepeatModeAndStopsAtTheEnd() {
        playTrack(0);
        // One full track length of idling completes track 0, and the service moves on to track 1.
        idle(TRACK_MS);
        assertEquals(playlist.getItem(1), service.getCurrentItem());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // Under ONE_TRACK the completed track 1 starts again instead of advancing.
        idle(TRACK_MS);
        assertEquals(playlist.getItem(1), service.getCurrentItem());

        service.setRepeatMode(RepeatMode.OFF);
        idle(TRACK_MS);
        // The remote file plays by URL.
        assertEquals(playlist.getItem(2), service.getCurrentItem());
        assertTrue(service.isStreaming());
        // The remote file runs to its end and the live stream at index 3 starts; takeReceived
        // discards those broadcasts.
        idle(TRACK_MS);
        takeReceived();
        // Nothing follows the last track.
        idle(TRACK_MS);
        assertEquals(List.of("STATE_CHANGED Stopped", "NOW_PLAYING_TEXT_CHANGED "), takeReceived());
        // After the last track stops, the current index stays on it rather than being reset.
        assertEquals(3, playlist.getCurrentIndex());
    }

    @Test
    public void aRefusedSourceStopsWithAnError() {
        // A null MediaInfo makes the shadow player refuse every source. The error broadcast names
        // the title of the refused item.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        playTrack(3);
        assertEquals(List.of("STATE_CHANGED Stopped", "ERROR Unable to play Live stream"), takeReceived());
        assertTrue(service.isStopped());
    }

    @Test
    public void nextAndPreviousFollowTheListEndsAndTheShuffleOrder() {
        // The play button with no current track starts the first in play order.
        playTrack(-1);
        assertEquals(playlist.getItem(0), service.getCurrentItem());
        playTrack(2);
        send(service.getNextAction());
        send(service.getNextAction());
        // OFF: no next after the last track; the current one plays on.
        assertEquals(3, playlist.getCurrentIndex());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps next from 3 back to 0, and the following previous wraps from 0 to 3.
        send(service.getNextAction());
        assertEquals(playlist.getItem(0), service.getCurrentItem());
        assertTrue(service.isPlaying());
        send(service.getPrevAction());
        assertEquals(playlist.getItem(3), service.getCurrentItem());
        service.setRepeatMode(RepeatMode.OFF);
        send(service.getPrevAction());
        send(service.getPrevAction());
        send(service.getPrevAction());
        send(service.getPrevAction());
        // From 3, three previous steps reach 0, and the fourth has nothing before it, so 0 keeps
        // playing.
        assertEquals(playlist.getItem(0), service.getCurrentItem());
        assertTrue(service.isPlaying());

        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        playlist.shuffle();
        Set<AudioItem> played = new HashSet<AudioItem>();
        // Four next steps under a shuffled order must visit four distinct items, so each track is
        // played exactly once in the cycle.
        for (int i = 0; i < playlist.size(); i++) {
            played.add(service.getCurrentItem());
            send(service.getNextAction());
        }
        assertEquals(playlist.size(), played.size());
    }

    @Test
    public void playIfPausedResumesOnlyThePausedItem() {
        playTrack(0);
        send(service.getPauseAction());
        Intent other = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.PLAY_IF_PAUSED", null, app, AudioService.class);
        other.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUDIO_ITEM", playlist.getItem(1));
        // PLAY_IF_PAUSED naming an item other than the paused one leaves playback paused; naming
        // the paused item resumes it.
        start(other);
        assertTrue(service.isPaused());
        Intent same = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.PLAY_IF_PAUSED", null, app, AudioService.class);
        same.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUDIO_ITEM", playlist.getItem(0));
        start(same);
        assertTrue(service.isPlaying());
    }
}
