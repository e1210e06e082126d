package com.CYNEREN.OUMKALTHOUM;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import java.io.IOException;

/**
 * Plays the playlist a screen hands it. Screens bind it with the START action to reach its
 * members, send it the play, pause, stop, next and previous actions through startService, and
 * follow it through the broadcasts below. Being started, it goes on playing after they unbind.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION = "com.CYNEREN.OUMKALTHOUM.audio.action.";
    static final String ACTION_PLAY = ACTION + "PLAY";
    static final String ACTION_PAUSE = ACTION + "PAUSE";
    static final String ACTION_STOP = ACTION + "STOP";
    static final String ACTION_NEXT = ACTION + "NEXT";
    static final String ACTION_PREVIOUS = ACTION + "PREVIOUS";
    static final String ACTION_PLAY_IF_PAUSED = ACTION + "PLAY_IF_PAUSED";

    private static final String BROADCAST = "com.CYNEREN.OUMKALTHOUM.broadcast.";
    static final String STATE_CHANGED = BROADCAST + "STATE_CHANGED";
    static final String POSITION_CHANGED = BROADCAST + "POSITION_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = BROADCAST + "NOW_PLAYING_TEXT_CHANGED";
    static final String TRACK_CHANGED = BROADCAST + "TRACK_CHANGED";
    static final String ERROR = BROADCAST + "ERROR";

    private static final String EXTRA = "com.CYNEREN.OUMKALTHOUM.extra.";
    static final String EXTRA_TRACK_INDEX = EXTRA + "TRACK_INDEX";
    static final String EXTRA_AUDIO_ITEM = EXTRA + "AUDIO_ITEM";
    static final String EXTRA_STATE = EXTRA + "STATE";
    static final String EXTRA_SEEK_POSITION = EXTRA + "SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = EXTRA + "NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = EXTRA + "ERROR_MESSAGE";

    private final ServiceBinder binder = new ServiceBinder(this);
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    private boolean prepared;
    private boolean autoPlay;
    private RepeatMode repeatMode = RepeatMode.OFF;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // At a list end that does not repeat, nothing moves and the track plays on.
            if (playlist != null && playlist.advance(AdvanceReason.MANUAL)) {
                playCurrentOrStop();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                playCurrentOrStop();
            }
        } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
            AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
            if (state == PlayerState.Paused && AudioItem.isSameItem(item, currentItem)) {
                resume();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPrevAction() {
        return ACTION_PREVIOUS;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** The playlist the next actions play; the loaded track plays on until one of them comes. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes up the playlist just set: it gets the player's state, and with auto-play on an idle
     * service plays its current track.
     */
    public void refresh() {
        if (playlist != null) {
            playlist.setPlayerState(state);
            if (autoPlay && state == PlayerState.Stopped) {
                playCurrentOrStop();
            }
        }
    }

    /** Whether the next refresh starts an idle service; an explicit play request turns it off. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isPreparing() {
        return state == PlayerState.Preparing;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /** A track is loaded (preparing, playing or paused). */
    public boolean hasTrack() {
        return currentItem != null && state != PlayerState.Stopped;
    }

    /** The loaded track is played by URL rather than from the app's assets. */
    public boolean isStreaming() {
        return hasTrack() && !currentItem.isAsset();
    }

    /** Length of the loaded track in ms, -1 when unknown. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /** Position in the loaded track in ms, -1 when unknown. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            Intent intent = new Intent(POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, position);
            send(intent);
        }
    }

    /** Title of the loaded track, empty when none is. */
    public String getNowPlayingText() {
        return hasTrack() ? currentItem.getTitle() : "";
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    /**
     * Plays the track at index; for an index the playlist does not hold, its current track, or
     * with none the first in play order.
     */
    private void play(int index) {
        autoPlay = false;
        if (playlist == null) {
            return;
        }
        if (playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            playlist.setCurrentIndex(index);
            if (hasTrack() && AudioItem.isSameItem(item, currentItem)) {
                // The loaded track goes on, or resumes when paused.
                resume();
                return;
            }
        } else if (!playlist.isValidIndex(playlist.getCurrentIndex())) {
            playlist.advance(AdvanceReason.MANUAL);
        }
        playCurrentOrStop();
    }

    private void playCurrentOrStop() {
        int index = playlist.getCurrentIndex();
        if (!playlist.isValidIndex(index)) {
            stop();
            return;
        }
        currentItem = playlist.getItem(index);
        prepared = false;
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        player.reset();
        try {
            if (currentItem.isAsset()) {
                String folder = playlist.getFolder();
                String path = folder == null || folder.length() == 0
                        ? currentItem.getUri() : folder + "/" + currentItem.getUri();
                AssetFileDescriptor afd = getAssets().openFd(path);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                player.setDataSource(currentItem.getUri());
            }
        } catch (IOException | IllegalArgumentException e) {
            fail();
            return;
        }
        setState(PlayerState.Preparing);
        send(new Intent(TRACK_CHANGED));
        sendNowPlayingText();
        player.prepareAsync();
    }

    private void resume() {
        if (state == PlayerState.Paused) {
            player.start();
            setState(PlayerState.Playing);
        }
    }

    private void pause() {
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        if (player != null) {
            player.reset();
        }
        prepared = false;
        if (state != PlayerState.Stopped) {
            setState(PlayerState.Stopped);
            sendNowPlayingText();
        }
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        setState(PlayerState.Playing);
    }

    /** At a track's end the playlist's order and repeat mode choose the next one, if any. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.advance(AdvanceReason.AUTOMATIC)) {
            playCurrentOrStop();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        return true;
    }

    private void fail() {
        String title = currentItem.getTitle();
        player.reset();
        prepared = false;
        setState(PlayerState.Stopped);
        Intent intent = new Intent(ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play, title));
        send(intent);
    }

    /** The state is set, and the playlist's kept in step, before the broadcast goes out. */
    private void setState(PlayerState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        Intent intent = new Intent(STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, state.name());
        send(intent);
    }

    private void sendNowPlayingText() {
        Intent intent = new Intent(NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
        send(intent);
    }

    private void send(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
