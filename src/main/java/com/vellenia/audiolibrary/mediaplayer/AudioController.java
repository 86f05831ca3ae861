/*
 * Plays songs from a queue through one lazily built AudioPlayer, with one shared instance for the
 * process. A song plays through setPlayIndex, which loads it, tells each callback audioLoaded,
 * then starts it. After each start, progressTick runs on the main thread once a second until the
 * player leaves the started state. The completion listener either replays the same index or moves
 * on with next(), so playback keeps going until pause or release. Call setQueue before play, since
 * an index outside the queue is ignored.
 */
package com.vellenia.audiolibrary.mediaplayer;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.vellenia.audiolibrary.mediaplayer.core.AudioPlayer;
import com.vellenia.audiolibrary.mediaplayer.events.AudioCallbackHelper;
import com.vellenia.audiolibrary.mediaplayer.model.Music;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays a queue of the phone's songs, one process-wide instance. Play modes: REPEAT goes through the
 * queue in a loop, SHUFFLE picks at random, REPEAT_ONE plays the same song again when it ends.
 * Registered AudioCallbackHelpers hear every load, start, pause and a progress tick each second.
 */
public class AudioController {

    public enum PlayMode { REPEAT, SHUFFLE, REPEAT_ONE }

    private static final String TAG = "AudioController";
    /**
     * Built by the first getInstance call; later calls return it and ignore their context.
     */
    private static AudioController sInstance;

    private final Context context;
    /**
     * Bound to the main looper, so progress ticks and the callbacks they drive run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AudioCallbackHelper> callbacks = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Kept as the list passed to setQueue, and getQueue hands back that same list.
     */
    private ArrayList<Music> queue = new ArrayList<>();
    private PlayMode playMode = PlayMode.REPEAT;
    /**
     * Changes only through setQueue (back to 0) and setPlayIndex, which accepts only 0..size-1.
     */
    private int playIndex;
    private AudioPlayer player;

    /**
     * Reposts itself every 1000 ms only while the state is STARTED, so the first tick after the
     * player stops or pauses ends the loop.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (isStartState()) {
                for (AudioCallbackHelper callback : callbacks) {
                    callback.audioProgress(player.getState(), player.getCurrentPosition(), player.getDuration());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    private AudioController(Context context) {
        // Holding the application context ties this long-lived object to the app, not to the
        // caller's activity.
        this.context = context.getApplicationContext();
    }

    public static AudioController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioController(context);
        }
        return sInstance;
    }

    /** The phone's music files from MediaStore, with their display name (extension included). */
    public ArrayList<Music> loadMusic() {
        ArrayList<Music> list = new ArrayList<>();
        // Only rows with IS_MUSIC non-zero; the column order (name, duration, path) matches
        // Music's constructor, so getString(0..2) lines up with it.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // A null cursor gives an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new Music(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        return list;
    }

    public void addAudioCallback(AudioCallbackHelper callback) {
        // Stops a helper from being added twice and so getting each event twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeAudioCallback(AudioCallbackHelper callback) {
        callbacks.remove(callback);
    }

    public List<Music> getQueue() {
        return queue;
    }

    public void setQueue(ArrayList<Music> queue) {
        this.queue = queue;
        playIndex = 0;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    /** Loads the song at index and plays it from the start. */
    public void setPlayIndex(int index) {
        // Out-of-range indexes, including any index on an empty queue, do nothing; play() on an
        // empty queue is therefore a no-op.
        if (index < 0 || index >= queue.size()) {
            return;
        }
        playIndex = index;
        Music music = queue.get(index);
        // The player and its completion listener are made once; release() clears the player, so
        // the next call builds both again.
        if (player == null) {
            player = new AudioPlayer();
            player.setOnCompletionListener(mp -> {
                if (playMode == PlayMode.REPEAT_ONE) {
                    setPlayIndex(playIndex);
                } else {
                    next();
                }
            });
        }
        // reset, setDataSource, prepare is the order MediaPlayer needs to switch songs. On
        // IOException no callback fires, but playIndex already points at the failed song.
        try {
            player.reset();
            player.setDataSource(music.getPath());
            player.prepare();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + music.getPath(), e);
            return;
        }
        // audioLoaded comes before start(), so listeners see the new song before audioStart.
        for (AudioCallbackHelper callback : callbacks) {
            callback.audioLoaded(music);
        }
        start();
    }

    public void play() {
        // Reloads the current song from the start; resume() is the call that continues from the
        // paused position.
        setPlayIndex(playIndex);
    }

    public void pause() {
        if (isStartState()) {
            player.pause();
            handler.removeCallbacks(progressTick);
            for (AudioCallbackHelper callback : callbacks) {
                callback.audioPause();
            }
        }
    }

    public void resume() {
        if (isPauseState()) {
            start();
        }
    }

    private void start() {
        player.start();
        for (AudioCallbackHelper callback : callbacks) {
            callback.audioStart();
        }
        // Removing first keeps a repeated start from running two tick loops at once.
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    public void next() {
        if (!queue.isEmpty()) {
            // Example with 5 songs at index 4: (4 + 1) % 5 = 0, so the queue wraps. SHUFFLE can
            // pick the current index again.
            setPlayIndex(playMode == PlayMode.SHUFFLE ? random.nextInt(queue.size()) : (playIndex + 1) % queue.size());
        }
    }

    public void previous() {
        if (!queue.isEmpty()) {
            // Adding size before the modulo keeps the index positive. At index 0 with 5 songs, (0
            // - 1 + 5) % 5 = 4.
            setPlayIndex(playMode == PlayMode.SHUFFLE ? random.nextInt(queue.size()) : (playIndex - 1 + queue.size()) % queue.size());
        }
    }

    public void seekTo(int ms) {
        // Before the first load there is no player, so the seek is ignored.
        if (player != null) {
            player.seekTo(ms);
        }
    }

    public boolean isStartState() {
        return player != null && player.getState() == AudioPlayer.Status.STARTED;
    }

    public boolean isPauseState() {
        return player != null && player.getState() == AudioPlayer.Status.PAUSED;
    }

    public boolean isIdleState() {
        return player == null || player.getState() == AudioPlayer.Status.IDLE;
    }

    public void release() {
        // Stopping ticks first keeps progressTick from reading a released player.
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
